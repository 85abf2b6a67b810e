/*
 * Tests the cloud meal analysis against FoodAIStandIn, a local HTTP server whose address is put in
 * the cloud.ai.base system property. One test drives the meal card editor from analysis to saved
 * items. The others call CloudFoodAIService.analyzeMealCloud directly to check the daily quota:
 * ten analyses a day, failed calls not counted, and a full quota again once the stored date is an
 * earlier day.
 */
package com.zenvalio.android

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.zenvalio.android.stubs.FoodAIStandIn
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class CloudAITest {
    /**
     * The property is set while the test object is built, before the rule's activity starts.
     */
    private val ai = FoodAIStandIn().also { System.setProperty("cloud.ai.base", it.base) }
    private val context: Context = ApplicationProvider.getApplicationContext()

    init {
        // A lunch card with one photo, stored before the app starts.
        val photoDir = File(context.filesDir, "photos").apply { mkdirs() }
        // The photo file and the stored card must exist before the activity loads, so the card has
        // a photo to send.
        jpeg("meal.jpg").copyTo(File(photoDir, "meal.jpg"))
        Store(context).use { it.put("meal", "m1", Meal(id = "m1", photos = listOf("meal.jpg")).json()) }
    }

    @get:Rule val rule = appRule()

    @After fun stop() = ai.close()

    private fun analyze(hint: String) = runBlocking { CloudFoodAIService.analyzeMealCloud(context, null, hint) }

    @Test fun anAnalysisAddsTheReturnedItemsToTheCardAndUsesOneOfTheDaysQuota() {
        rule.started().click("編輯／改名").type("飲食文字／備註", "雞腿 150g 白飯")
        // One analysis lowers the count in the button label from 10 to 9.
        rule.click("雲端 AI 分析照片（今日剩餘 10 次）").waitFor("雲端 AI 分析照片（今日剩餘 9 次）")
        rule.click("+ 全部加入").click("儲存餐點").until { rule.model.meals.single().items.isNotEmpty() }
        // For 150 g of 雞腿 at 215 kcal per 100 g the reply gives 322.5, which the card shows
        // rounded to 323.
        assertTrue(rule.has("雞腿 · 323 kcal"))
        // The hint gives no grams for 白飯, so it is taken as 100 g and 183 kcal.
        assertEquals(listOf("白飯" to 183.0, "雞腿" to 322.5), rule.model.meals.single().items.map { it.name to it.kcal })
        assertEquals(9, CloudFoodAIService.remainingQuota(context))
    }

    @Test fun noQuotaIsChargedForAnHttpErrorOrAnEmptyResult() {
        ai.failWith = 500
        // An HTTP 500 fails with its status in the message, and 一杯水 names no known food, so the
        // empty reply fails too.
        assertEquals("雲端 AI 服務連線異常 (HTTP 500)", analyze("白飯").exceptionOrNull()?.message)
        ai.failWith = null
        assertEquals("未能從畫面拆解出明確食材", analyze("一杯水").exceptionOrNull()?.message)
        // Neither failure used any quota.
        assertEquals(10, CloudFoodAIService.remainingQuota(context))
    }

    @Test fun theEleventhAnalysisOfADayIsRefused_andANewDateGivesTenAgain() {
        repeat(10) { assertTrue(analyze("滷蛋").isSuccess) }
        assertTrue(analyze("滷蛋").exceptionOrNull()!!.message!!.startsWith("今日雲端 AI 辨識額度已達上限"))
        // The eleventh call is refused before anything is sent, since the server counted only ten
        // requests.
        assertEquals(10, ai.requests)
        // Back-dating the stored quota date by one day makes the next read start from a full
        // quota.
        context.getSharedPreferences("zenvalio_cloud_ai_quota", Context.MODE_PRIVATE).edit()
            .putString("cloud_ai_daily_date_v1", LocalDate.now().minusDays(1).toString()).commit()
        assertEquals(10, CloudFoodAIService.remainingQuota(context))
    }
}
