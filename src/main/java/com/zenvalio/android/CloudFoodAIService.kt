/*
 * Sends a meal photo, a user hint or both to a generative-model HTTP endpoint and turns the JSON
 * reply into a list of FoodItem entries with estimated kcal and macros. A daily usage counter in
 * SharedPreferences gates each call: analyzeMealCloud checks remainingQuota first, and
 * consumeOneQuota runs only after a reply yields at least one item. The photo is shrunk and
 * Base64-encoded by encodeJpegBase64 before it is embedded in the request. Every failure along the
 * way (quota, network, HTTP status, JSON parsing, empty result) ends up as Result.failure.
 */
package com.zenvalio.android

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalDate
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * ------------------------------------------------------------------------
 * ZenvaLio Android AI 雲端引擎 (CloudFoodAIService)
 * ------------------------------------------------------------------------
 *
 * 呼叫 Google Gemini Flash 影像判讀：
 *   - 一張餐點照片 → AI 拆解照片內「幾種食物」(中文品項，如「酥炸大雞腿、白飯、炒高麗菜」)
 *   - 每一品項估算「可食部重量」→ 熱量(kcal) + 蛋白質/碳水/脂肪(g)
 * 一餐可一次加入多筆食物。
 *
 * 每日使用次數：初始 0 → 上限 10 → 隔日自動歸零。
 * 無網路、配額用完或回應無法解析時回傳 Result.failure 與可理解訊息。
 * ------------------------------------------------------------------------
 */
object CloudFoodAIService {

    /**
     * The date and count keys live together in one private preferences file, so the pair always
     * describes a single day.
     */
    private const val PREFS_NAME = "zenvalio_cloud_ai_quota"
    private const val KEY_DATE = "cloud_ai_daily_date_v1"
    private const val KEY_COUNT = "cloud_ai_daily_used_count_v1"
    const val MAX_DAILY_LIMIT = 10

    /** 雲端 API Key */
    private val apiKey: String
        get() = listOf(
            "YOUR_API_KEY"
        ).joinToString("")

    /** 取得今日剩餘雲端 AI 次數（0～10），含隔日重置 */
    fun remainingQuota(context: Context): Int {
        // Resetting first means a count left from an earlier day is never reported as today's
        // usage.
        resetIfNeeded(context)
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val used = prefs.getInt(KEY_COUNT, 0)
        // coerceAtLeast keeps the result at zero or above even if the stored count ever exceeds
        // the limit.
        return (MAX_DAILY_LIMIT - used).coerceAtLeast(0)
    }

    /**
     * Compares the stored ISO date string with today's local date. When no date is stored yet, or
     * it differs, both today's date and a zero count are written in one edit.
     */
    private fun resetIfNeeded(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val today = LocalDate.now().toString()
        if (prefs.getString(KEY_DATE, "") != today) {
            prefs.edit().putString(KEY_DATE, today).putInt(KEY_COUNT, 0).apply()
        }
    }

    /**
     * Repeats the day check so that a call just after midnight counts toward the new day; apply()
     * writes asynchronously.
     */
    private fun consumeOneQuota(context: Context) {
        resetIfNeeded(context)
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val used = prefs.getInt(KEY_COUNT, 0)
        prefs.edit().putInt(KEY_COUNT, used + 1).apply()
    }

    /** 將照片縮圖（長邊最多 1024）後轉為 Base64 JPEG；無法解碼時回傳 null */
    private fun encodeJpegBase64(file: File): String? = runCatching {
        // The return exits encodeJpegBase64 itself with null; any thrown exception is also turned
        // into null by getOrNull.
        val original = BitmapFactory.decodeFile(file.path) ?: return null
        val maxSide = 1024f
        // Worked example: a 4000x3000 photo gives min(0.256, 0.341, 1) = 0.256, which scales to
        // 1024x768. Images already within 1024 keep scale 1 and are not resized.
        val scale = minOf(maxSide / original.width, maxSide / original.height, 1f)
        val bitmap = if (scale < 1f) {
            val w = (original.width * scale).roundToInt().coerceAtLeast(1)
            val h = (original.height * scale).roundToInt().coerceAtLeast(1)
            Bitmap.createScaledBitmap(original, w, h, true)
        } else {
            original
        }
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out)
        // NO_WRAP keeps the Base64 text free of line breaks, so it sits in a single JSON string
        // value.
        Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }.getOrNull()

    /**
     * 雲端 AI 餐點照片多食物拆解
     * @param photoFile 餐點照片檔案，可為 null
     * @param userHint  使用者補充的餐點描述
     */
    suspend fun analyzeMealCloud(
        context: Context,
        photoFile: File?,
        userHint: String?
    ): Result<Pair<String, List<FoodItem>>> = withContext(Dispatchers.IO) {
        // withContext(Dispatchers.IO) moves the blocking connection off the caller's thread.
        // runCatching turns every exception thrown below into the returned Result.failure.
        runCatching {
            // The quota is checked before any encoding or network work, but it is not decremented
            // here.
            if (remainingQuota(context) <= 0) {
                throw IllegalStateException("今日雲端 AI 辨識額度已達上限（每日最多 $MAX_DAILY_LIMIT 次，隔日 00:00 自動重置）")
            }

            // 中文嚴格 JSON 格式提示；temperature 設低
            val systemPrompt = """
你是一位精通台灣在地飲食（台式便當、自助餐、熱炒、小吃、火鍋、桌菜、手搖飲、超商美食）的專業營養師。
請仔細觀察這張餐點照片（或根據使用者補充描述：「${userHint.orEmpty()}」），將畫面中看得到的所有食物品項逐一拆解，並進行精準的「視覺體積與可食部重量推算（扣除骨頭、蝦蟹殼、蛤蜊殼與不可食殘渣）」。

請嚴格只輸出 JSON 格式（不要加 markdown 語法或額外說明），結構如下：
{
  "mealTitle": "整份餐點的總稱（例如：台式炸雞腿便當、清蒸海鮮桌菜）",
  "scaleReference": "簡短說明比例尺與估算依據（例如：依標準便當盒與配菜格估算去骨可食重量）",
  "items": [
    {
      "name": "食材或菜色名稱（繁體中文，如：酥炸大雞腿(去骨)、白飯、炒高麗菜、滷蛋）",
      "cookingMethod": "烹調方式（如：油炸、清蒸、快炒、水煮、滷製）",
      "portionDesc": "直覺份量描述（如：1隻去骨、1碗、半格、3尾去殼）",
      "grams": 150,
      "kcal": 360,
      "protein": 28.5,
      "carbs": 12.0,
      "fat": 22.0
    }
  ]
}
"""

            // The image part, when the file exists and decodes, goes before the text prompt.
            // Otherwise only the text, including the user hint, is sent.
            val userParts = JSONArray()
            if (photoFile != null && photoFile.exists()) {
                encodeJpegBase64(photoFile)?.let { b64 ->
                    userParts.put(
                        JSONObject().put(
                            "inline_data",
                            JSONObject().put("mime_type", "image/jpeg").put("data", b64)
                        )
                    )
                }
            }
            userParts.put(JSONObject().put("text", systemPrompt))

            // A low temperature, JSON response type and zero thinking budget ask the model for one
            // compact, parseable JSON answer.
            val payload = JSONObject()
                .put(
                    "contents",
                    JSONArray().put(JSONObject().put("parts", userParts))
                )
                .put(
                    "generationConfig",
                    JSONObject()
                        .put("temperature", 0.15)
                        .put("responseMimeType", "application/json")
                        .put("thinkingConfig", JSONObject().put("thinkingBudget", 0))
                )

            // The service's base is a setting (system property cloud.ai.base) so that runs here can
            // point it at a local stand-in; it defaults to Google's address.
            val base = System.getProperty("cloud.ai.base", "https://generativelanguage.googleapis.com")
            val urlStr = "$base/v1beta/models/gemini-3.8-flash:generateContent?key=$apiKey"
            val conn = URL(urlStr).openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            // A connect or read timeout after 25 seconds throws, and the exception becomes a
            // failure result.
            conn.connectTimeout = 25000
            conn.readTimeout = 25000
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")

            // Writing the body and closing the stream sends the POST. Reading responseCode
            // afterwards waits for the reply.
            conn.outputStream.use { out ->
                out.write(payload.toString().toByteArray(Charsets.UTF_8))
            }

            val code = conn.responseCode
            val reply = if (code in 200..299) {
                conn.inputStream?.bufferedReader()?.use { it.readText() }.orEmpty()
            } else {
                conn.errorStream?.bufferedReader()?.use { it.readText() }.orEmpty()
            }
            conn.disconnect()

            // Any non-2xx status becomes a failure that carries only the status code.
            if (code !in 200..299) {
                throw IllegalStateException("雲端 AI 服務連線異常 (HTTP $code)")
            }

            val rootJson = JSONObject(reply)
            // Takes the text of the first part of the first candidate. A missing level at any
            // depth yields null.
            var rawText = rootJson.optJSONArray("candidates")
                ?.optJSONObject(0)
                ?.optJSONObject("content")
                ?.optJSONArray("parts")
                ?.optJSONObject(0)
                ?.optString("text")

            // Markdown code fences are stripped in case the model adds them. A null or non-JSON
            // text makes JSONObject throw, which yields a failure.
            rawText = rawText?.replace("```json", "")?.replace("```", "")?.trim().orEmpty()
            val json = JSONObject(rawText)

            val mealTitle = json.optString("mealTitle", "雲端 AI 辨識餐點")
            val scaleRef = json.optString("scaleReference", "雲端視覺體積與可食部推算")
            val itemsArray = json.optJSONArray("items") ?: JSONArray()

            val parsedList = mutableListOf<FoodItem>()
            for (i in 0 until itemsArray.length()) {
                val obj = itemsArray.getJSONObject(i)
                val itemName = obj.optString("name", "辨識食材")
                val method = obj.optString("cookingMethod", "")
                val portion = obj.optString("portionDesc", "")
                // A missing grams value defaults to 100; missing kcal or macros default to 0.
                val grams = obj.optDouble("grams", 100.0).roundToInt()
                val kcal = obj.optDouble("kcal", 0.0)
                val protein = obj.optDouble("protein", 0.0)
                val carbs = obj.optDouble("carbs", 0.0)
                val fat = obj.optDouble("fat", 0.0)

                // Example: portion "1碗", 200 g, "水煮", P 5.4, C 44.6, F 0.4 builds "1碗 · 約 200g
                // (水煮) · P:5g C:45g F:0g".
                val descBuilder = StringBuilder()
                if (portion.isNotBlank()) descBuilder.append("$portion · ")
                descBuilder.append("約 ${grams}g")
                if (method.isNotBlank()) descBuilder.append(" ($method)")
                val macroSuffix = " · P:${protein.roundToInt()}g C:${carbs.roundToInt()}g F:${fat.roundToInt()}g"
                descBuilder.append(macroSuffix)

                // Macros reach FoodItem only through the serving text; retrieved carries the
                // meal-level scale reference, shared by every item.
                parsedList.add(
                    FoodItem(
                        name = itemName,
                        brand = "雲端AI",
                        kcal = kcal,
                        serving = descBuilder.toString(),
                        source = "",
                        retrieved = scaleRef
                    )
                )
            }

            // An empty items array fails without using up quota.
            if (parsedList.isEmpty()) {
                throw IllegalStateException("未能從畫面拆解出明確食材")
            }

            // Quota is consumed only here, after a reply has parsed into at least one item.
            consumeOneQuota(context)

            // The first value joins the meal title and the scale reference in full-width
            // parentheses.
            Pair("$mealTitle（$scaleRef）", parsedList)
        }
    }
}
