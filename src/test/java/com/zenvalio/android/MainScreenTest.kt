/*
 * Main screen tests cover the section headers, water added for one day and removed after a
 * confirm, and the about dialogs. They also cover the water volume bounds and the busy guard on
 * model writes. LoadFailureTest stores a meal the reload cannot read, then checks that ready stays
 * false and that the error shows until it is dismissed.
 */
package com.zenvalio.android

import androidx.test.core.app.ApplicationProvider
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
class MainScreenTest {
    @get:Rule val rule = appRule()

    @Test fun startShowsHeaderAndSections_waterIsAddedForTheDayAndRemovedAfterConfirm() {
        rule.started()
        listOf("Mang Fit", "今日總覽", "飲水紀錄", "飲食紀錄", "今天還沒有餐點", "運動紀錄").forEach { assertTrue(it, rule.has(it)) }
        rule.show("我的訓練影片"); rule.show("專業版測試")
        // Two steps up and one down leave 260 ml, so the field starts from 250 ml.
        rule.click("+10 ml").click("+10 ml").click("−10 ml")
        assertTrue(rule.has("260 ml"))
        rule.click("加入飲水")
        rule.waitFor("· 260 ml", substring = true)
        // The entry belongs to today only, so the day before does not list it.
        rule.click("‹ 前一天").waitGone("· 260 ml", substring = true)
        rule.click("今天").waitFor("· 260 ml", substring = true)
        // Cancelling the confirm keeps the entry.
        rule.click("移除").click("取消")
        assertTrue(rule.has("· 260 ml", substring = true))
        rule.click("移除").click("確認移除").waitGone("· 260 ml", substring = true)
        assertTrue(rule.model.waters.isEmpty())
    }

    @Test fun aboutShowsThePrivacyPolicyAndTheAiDetails() {
        rule.started().click("查看隱私政策").waitFor("Mang Fit 隱私政策", substring = true)
        rule.click("關閉").click("查看 AI 辨識與資料庫詳情").waitFor("官方連鎖菜單資料庫")
        rule.click("知道了").waitGone("官方連鎖菜單資料庫")
        assertTrue(rule.show("健康資料來源（Google Health Connect）").show("測試回饋").has("測試回饋"))
    }

    @Test fun waterVolumeIsPositiveAndAtMost5000() {
        assertFalse(validWaterVolume(0))
        assertTrue(validWaterVolume(1))
        assertTrue(validWaterVolume(5000))
        assertFalse(validWaterVolume(5001))
    }

    @Test fun aWriteWhileBusyIsDropped_andTheGuardIsClearedAfterAFailedWrite() {
        val vm = rule.started().model
        // With busy already set, addWater(300) is dropped and nothing is written.
        rule.runOnUiThread { vm.busy = true; vm.addWater(300) }
        // A zero volume makes the write fail, and afterwards busy must be false again and the save
        // error set.
        rule.runOnUiThread { vm.busy = false; vm.addWater(0) }
        rule.until { vm.error != null && !vm.busy }
        assertEquals("儲存失敗，請檢查裝置空間後再試。原有紀錄仍保留。", vm.error)
        assertTrue(vm.waters.isEmpty())
    }
}

@RunWith(RobolectricTestRunner::class)
class LoadFailureTest {
    @get:Rule val rule = appRule()

    init {
        // A stored meal without its required keys makes the start's reload fail.
        Store(ApplicationProvider.getApplicationContext()).use { it.put("meal", "broken", JSONObject().put("id", "broken")) }
    }

    @Test fun aLoadFailureShowsInTheDialogAndGotItClearsIt() {
        // started also returns once an error is set, so it does not wait for ready.
        rule.started().waitFor("無法載入本機資料，請重新開啟 App。資料未被清除。")
        assertFalse(rule.model.ready)
        // 知道了 closes the 操作提醒 dialog and clears the model's error.
        rule.click("知道了").waitGone("操作提醒")
        assertEquals(null, rule.model.error)
    }
}
