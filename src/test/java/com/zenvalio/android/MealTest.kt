/*
 * Meal card tests, plus jpeg, a helper that writes a small JPEG to the cache and that CloudAITest
 * also uses. The UI tests drive the card editor through a manual item, a gallery pick, the brand
 * browser, a rename and a delete that takes the photo with it. The rest call importPhotos directly
 * to check the per-card photo limit, EXIF rotation and cleanup after a failed import, or check how
 * brand data is merged.
 */
package com.zenvalio.android

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.exifinterface.media.ExifInterface
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.io.RandomAccessFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** A JPEG of the given size in the cache, optionally with an EXIF orientation. */
fun jpeg(name: String, width: Int = 40, height: Int = 20, orientation: Int? = null): File {
    val file = File(ApplicationProvider.getApplicationContext<android.app.Application>().cacheDir, name)
    // The pixels don't matter, only the size of the blank bitmap, compressed at quality 90.
    file.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    // The orientation is written into EXIF after compression, so the stored pixels stay unrotated.
    orientation?.let { ExifInterface(file).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "$it"); saveAttributes() } }
    return file
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class MealTest {
    @get:Rule val rule = appRule()

    @Test fun aCardWithAManualItemAndAPhotoIsSavedRenamedAndRemovedWithItsPhoto() {
        rule.started().click("新增餐點卡片")
        rule.click("手動餐點品項").type("品項名稱", "地瓜").type("熱量 kcal", "120").click("加入品項").type("飲食文字／備註", "少油")
        rule.onAllNodesWithText("從相簿選取").onFirst().performClick()
        // Robolectric records the started picker intent, and receiveResult answers it as a
        // successful pick of pick.jpg.
        val pick = shadowOf(rule.activity).nextStartedActivityForResult
        shadowOf(rule.activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(jpeg("pick.jpg"))))
        // 移除 appears once the imported photo is on the card.
        rule.until { rule.has("移除") }
        rule.click("儲存餐點").until { rule.model.meals.isNotEmpty() }
        assertTrue(rule.has("地瓜 · 120 kcal") && rule.has("少油"))
        // The card stores the photo's name relative to photoDir.
        val photo = File(rule.model.photoDir, rule.model.meals.single().photos.single())
        assertTrue(photo.exists())
        rule.click("編輯／改名").type("餐點名稱", "晚餐").click("儲存餐點").until { rule.model.meals.single().name == "晚餐" }
        assertTrue(rule.has("晚餐"))
        rule.click("移除餐點").click("確認移除").waitFor("今天還沒有餐點")
        // Removing the card deletes its photo file too.
        assertFalse(photo.exists())
    }

    @Test fun anItemFromTheBrandBrowserLandsOnTheCardWithTheChainsKcal() {
        rule.started().click("新增餐點卡片").click("連鎖餐廳／早餐／超商／手搖飲")
        rule.type("搜尋品牌", "超商").click("7-ELEVEN")
        // The brand lists only a first batch, and 咖啡 拿鐵 appears only after 顯示更多品項.
        assertFalse(rule.has("咖啡 拿鐵"))
        rule.click("顯示更多品項").waitFor("咖啡 拿鐵")
        rule.type("搜尋餐點", "大亨堡").click("加入這一餐")
        // As in ClipTest, the last 關閉 node is clicked directly.
        rule.click("‹ 返回品牌列表").onAllNodesWithText("關閉").onLast().performClick()
        rule.click("儲存餐點").until { rule.model.meals.isNotEmpty() }
        assertTrue(rule.has("大亨堡 · 298 kcal"))
        // The stored 297.6 kcal is shown rounded to 298.
        assertEquals(297.6, rule.model.meals.single().items.single().kcal!!, 1e-9)
    }

    /**
     * Returns the names importPhotos passes to its callback, or null if the callback gets null or
     * is never called; remaining is the room left on the card.
     */
    private fun import(vararg files: File, remaining: Int = 5): List<String>? {
        var names: List<String>? = null
        rule.write { importPhotos(files.map { Uri.fromFile(it) }, remaining) { names = it } }
        return names
    }

    @Test fun importKeepsOnlyTheRoomLeftAndSaysSo() {
        rule.started()
        // Three files with room for 2 keep 2, and only those two reach photoDir.
        assertEquals(2, import(jpeg("a.jpg"), jpeg("b.jpg"), jpeg("c.jpg"), remaining = 2)!!.size)
        assertEquals("每張餐點卡片最多 5 張照片，已保留可加入的張數。", rule.model.error)
        assertEquals(2, rule.model.photoDir.list()!!.size)
    }

    @Test fun importTurnsAnExifRotatedPhotoUpright() {
        rule.started()
        // A 40×20 image tagged ROTATE_90 must be stored as 20×40.
        val name = import(jpeg("r.jpg", 40, 20, ExifInterface.ORIENTATION_ROTATE_90))!!.single()
        // inJustDecodeBounds reads only the image size, without decoding the pixels.
        val size = android.graphics.BitmapFactory.Options().apply { inJustDecodeBounds = true }
        android.graphics.BitmapFactory.decodeFile(File(rule.model.photoDir, name).path, size)
        assertEquals(20 to 40, size.outWidth to size.outHeight)
    }

    @Test fun aFailedImportRemovesEveryFileItWrote_includingForASourceOver40MiB() {
        rule.started()
        // setLength pads the file to 41 MiB, over the 40 MiB limit.
        val big = jpeg("big.jpg").also { RandomAccessFile(it, "rw").use { f -> f.setLength(41L * 1024 * 1024) } }
        // ok.jpg comes first and the large file then fails the import, so the file already written
        // must be removed.
        assertNull(import(jpeg("ok.jpg"), big))
        assertEquals("照片無法讀取，請選擇其他圖片或確認裝置空間。", rule.model.error)
        assertEquals(0, rule.model.photoDir.list()!!.size)
        // A source that does not exist fails the same way and leaves photoDir empty.
        assertNull(import(jpeg("ok2.jpg"), File("/no/such.jpg")))
        assertEquals(0, rule.model.photoDir.list()!!.size)
    }

    @Test fun brandsMergeMenuAndChainData() {
        val brands = rule.started().model.brands.associateBy { it.name }
        // The merged list holds four brands, in this order.
        assertEquals(listOf("7-ELEVEN", "全家便利商店", "手搖飲", "麥味登"), brands.keys.toList())
        val seven = brands.getValue("7-ELEVEN").items
        // the chain's 大亨堡 with its sourced kcal wins over the menu's name; menu-only names have no kcal
        assertEquals(listOf(297.6), seven.filter { it.name == "大亨堡" }.map { it.kcal })
        // A name found only in the menu keeps a null kcal but carries its source fields.
        assertEquals(FoodItem("烤地瓜", "7-ELEVEN", null, "菜單參考", "https://www.7-11.com.tw/", "2026-11-01"), seven.first { it.name == "烤地瓜" })
        assertEquals("超商", brands.getValue("7-ELEVEN").category)
        // kcal stays unknown where the chain lists it unknown or the value is not the chain's own
        assertNull(brands.getValue("全家便利商店").items.single().kcal)
        assertNull(brands.getValue("手搖飲").items.single().kcal)
        // Item names keep the order of the data.
        assertEquals(listOf("火腿蛋吐司", "鮪魚蛋餅", "大冰奶"), brands.getValue("麥味登").items.map { it.name })
    }
}
