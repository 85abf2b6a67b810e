/*
 * Workout tests cover the add dialog from end to end: library expansion, type search, exercise
 * search, the totals line and removal after a confirm. They also cover loading an old JSON record
 * with defaults for its missing fields and the order of the list after saves.
 */
package com.zenvalio.android

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class WorkoutTest {
    @get:Rule val rule = appRule()

    @Test fun aWorkoutFromTheLibraryWithAChosenTypeIsListedWithItsTotalsAndRemovedAfterConfirm() {
        rule.started().click("新增運動紀錄")
        assertFalse(rule.has("引體向上"))
        // The library lists only a first batch, and 引體向上 appears after 顯示更多動作.
        rule.click("顯示更多動作").waitFor("引體向上")
        rule.click("關閉").click("新增運動紀錄")
        rule.type("搜尋運動類型", "跑").click("跑步")
        rule.type("搜尋動作／部位", "腿部").click("記錄這個動作")
        rule.type("分鐘", "45").type("組數", "4").type("次數", "10").type("重量 kg", "60")
        rule.click("儲存運動").until { rule.model.workouts.isNotEmpty() }
        // Picking 跑步 stores its type id, running, in activity.
        assertEquals("running", rule.model.workouts.single().activity)
        assertEquals("深蹲", rule.model.workouts.single().name)
        // The 60 kg weight prints as 60.0, the form a Double takes.
        listOf("深蹲", "跑步", "45 分鐘 · 4 組 × 10 次 · 60.0 kg").forEach { assertTrue(it, rule.show(it).has(it)) }
        rule.click("移除運動紀錄").click("確認移除").waitFor("今天還沒有運動紀錄")
    }

    @Test fun anOlderRecordLoadsWithDefaults() {
        val w = Workout.from(JSONObject().put("id", "w").put("date", "2026-01-02").put("name", "跑步").put("minutes", 20))
        // Missing sets, reps and weight default to 0 and 0.0, and the two strings default to
        // empty.
        assertEquals(Workout("w", "2026-01-02", "跑步", 20, 0, 0, 0.0, "", ""), w)
    }

    @Test fun reloadListsNewestFirst_andAnEditedRecordMovesToTheFront() {
        val vm = rule.started().model
        val a = Workout(name = "A", minutes = 1)
        // a.copy keeps a's id, so the third save replaces A instead of adding a record, and A
        // moves in front of B with 3 minutes.
        listOf(a, Workout(name = "B", minutes = 2), a.copy(minutes = 3)).forEach { w -> rule.write { saveWorkout(w) {} } }
        assertEquals(listOf("A" to 3, "B" to 2), vm.workouts.map { it.name to it.minutes })
    }
}
