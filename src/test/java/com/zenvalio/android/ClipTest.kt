/*
 * Robolectric tests of the workout video clips, each on a fresh MainActivity from appRule that is
 * awaited with started before the screen is touched. One test walks the whole flow from adding a
 * YouTube clip to removing it, checking the embed and watch URLs built from the typed range. The
 * other tests call the parser videoId, the time parser seconds and saveClip directly.
 */
package com.zenvalio.android

import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.webkit.WebView
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ClipTest {
    @get:Rule val rule = appRule()

    private fun webView(): WebView? {
        // Searches each view tree depth first and returns the first WebView found, or null when
        // none is attached.
        fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return WindowManagerGlobal.getInstance().windowViews.firstNotNullOfOrNull(::find)
    }

    @Test fun aClipIsAddedFilteredPlayedEditedAndRemoved() {
        rule.started().click("新增 YouTube 影片")
        rule.type("影片名稱", "核心訓練").type("YouTube 網址或影片 ID", "https://youtu.be/dQw4w9WgXcQ?t=5")
        // Start 1:30 and end 2:00 are read as 90 and 120 seconds, the values the list line and
        // both URLs below carry.
        rule.type("開始", "1:30").type("結束", "2:00").click("有氧").click("儲存影片")
        // The save completes asynchronously, so the model's list is polled before the card text is
        // awaited.
        rule.until { rule.model.clips.isNotEmpty() }
        rule.waitFor("有氧 · 90–120 秒")
        rule.click("有氧").click("播放片段").click("同意並載入影片")
        // The ?t=5 in the pasted URL plays no part: the embed uses the typed range of 90 to 120.
        assertEquals("https://www.youtube.com/embed/dQw4w9WgXcQ?start=90&end=120", shadowOf(webView()).lastLoadedUrl)
        rule.click("在 YouTube 開啟")
        // The watch link carries only the start, written as t=90s.
        assertEquals("https://www.youtube.com/watch?v=dQw4w9WgXcQ&t=90s", shadowOf(rule.activity).nextStartedActivity.dataString)
        // The last matching 關閉 node is clicked directly instead of through click, which takes the
        // first match.
        rule.onAllNodesWithText("關閉").onLast().performClick()
        // The +1 秒 button moves the start from 90 to 91, so the edited line reads 91–120.
        rule.click("編輯").click("+1 秒").type("影片名稱", "核心訓練二").click("儲存影片").waitFor("有氧 · 91–120 秒")
        assertEquals(listOf("核心訓練二"), rule.model.clips.map { it.name })
        rule.click("移除").click("確認移除").waitFor("還沒有訓練影片")
        rule.click("運動影片操作教學").waitFor("1. 新增影片")
        rule.click("知道了").waitGone("1. 新增影片")
    }

    @Test fun aRefusedUrlShowsAnErrorAndSavesNothing() {
        rule.started().click("新增 YouTube 影片").type("YouTube 網址或影片 ID", "https://vimeo.com/123").click("儲存影片")
        assertTrue(rule.has("請輸入有效的 YouTube 網址或影片 ID"))
        assertTrue(rule.model.clips.isEmpty())
    }

    @Test fun videoIdTakesYouTubesUrlFormsAndBareIds() {
        val id = "dQw4w9WgXcQ"
        // Every form must yield the same 11-character id, including URLs with extra query
        // parameters before or after v.
        listOf(id, "https://www.youtube.com/watch?v=$id&t=1", "https://m.youtube.com/watch?feature=x&v=$id", "https://youtu.be/$id",
            "https://youtube.com/shorts/$id", "https://www.youtube.com/embed/$id", "https://www.youtube.com/live/$id",
            "https://www.youtube-nocookie.com/embed/$id").forEach { assertEquals(it, id, videoId(it)) }
        // A 10-character id, another host, a watch URL without v, a path id that is too short and
        // a user page must all give null.
        listOf("dQw4w9WgXc", "https://vimeo.com/$id", "https://www.youtube.com/watch?list=x", "https://youtu.be/short",
            "https://www.youtube.com/user/$id", "no url").forEach { assertNull(it, videoId(it)) }
    }

    @Test fun secondsReadsOneToThreeFieldsBelow60UpTo24Hours() {
        // A bare number counts as seconds, and 24:00:00, or 86400 seconds, is the largest value
        // accepted.
        assertEquals(listOf(90, 90, 3600, 86400), listOf("90", "1:30", "1:00:00", "24:00:00").map(::seconds))
        // These must all give null: four fields, a field of 60 below the hours, anything past 24
        // h, a sign, empty text and non-digits.
        listOf("1:2:3:4", "1:60", "1:00:60", "24:00:01", "-1", "", "1:x").forEach { assertNull(it, seconds(it)) }
    }

    @Test fun saveClipRefusesAnEndNotAfterTheStart() {
        val vm = rule.started().model
        // An end equal to the start is refused, and the write still finishes with an error set and
        // no clip stored.
        rule.write { saveClip(Clip(name = "x", videoId = "dQw4w9WgXcQ", start = 10, end = 10, category = "伸展")) {} }
        assertTrue(vm.clips.isEmpty() && vm.error != null)
    }
}
