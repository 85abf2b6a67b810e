package com.zenvalio.android.stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the cloud AI service's generateContent endpoint (the real one can't be reached here).
 * It reads the request CloudFoodAIService sends, finds the foods that the hint in its text part names
 * in a small nutrition table, and answers in the reply shape the app parses, with one item per food.
 * Portions are per 100 g, scaled by the grams the hint gives ("雞腿 150g"); an image part adds nothing
 * but a note in scaleReference. A hint naming no food gives no items. Listens on 127.0.0.1 only.
 */
class FoodAIStandIn : AutoCloseable {
    /** kcal, protein, carbs, fat per 100 g, and how each is usually cooked. */
    private val foods = mapOf(
        "白飯" to listOf(183.0, 3.1, 40.6, 0.3, "蒸煮"),
        "雞腿" to listOf(215.0, 18.2, 0.0, 15.3, "油炸"),
        "高麗菜" to listOf(23.0, 1.3, 4.8, 0.1, "快炒"),
        "滷蛋" to listOf(155.0, 12.6, 1.1, 10.6, "滷製"),
        "鮭魚" to listOf(208.0, 20.4, 0.0, 13.4, "煎"),
    )
    var requests = 0
        private set
    /** When set, every request is answered with this HTTP status instead. */
    var failWith: Int? = null

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/v1beta/models/") { exchange ->
            requests++
            val body = JSONObject(exchange.requestBody.bufferedReader().readText())
            val status = failWith ?: 200
            val reply = if (status == 200) answer(body).toString() else """{"error":{"code":$status}}"""
            val bytes = reply.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    /** The address to set as the cloud.ai.base system property. */
    val base = "http://127.0.0.1:${server.address.port}"

    private fun answer(request: JSONObject): JSONObject {
        val parts = request.getJSONArray("contents").getJSONObject(0).getJSONArray("parts")
        val texts = (0 until parts.length()).map { parts.getJSONObject(it) }
        val prompt = texts.firstNotNullOf { it.optString("text").takeIf(String::isNotEmpty) }
        // The hint stands in the prompt between 「 and 」.
        val hint = prompt.substringAfter("補充描述：「").substringBefore("」")
        val hasImage = texts.any { it.has("inline_data") }
        val items = JSONArray()
        // Only the five foods in this table are recognised, and an image is never looked at; the
        // real model estimates other foods and reads the photo.
        foods.filterKeys { it in hint }.forEach { (name, v) ->
            val grams = Regex("$name\\s*(\\d+)\\s*g").find(hint)?.groupValues?.get(1)?.toDouble() ?: 100.0
            fun per(i: Int) = Math.round((v[i] as Double) * grams / 10.0) / 10.0
            items.put(JSONObject().put("name", name).put("cookingMethod", v[4]).put("portionDesc", "${grams.toInt()}g")
                .put("grams", grams).put("kcal", per(0)).put("protein", per(1)).put("carbs", per(2)).put("fat", per(3)))
        }
        val meal = JSONObject().put("mealTitle", hint.ifBlank { "餐點" })
            .put("scaleReference", if (hasImage) "依照片與描述估算" else "依描述估算").put("items", items)
        // Models often wrap their JSON in a code fence; the app strips it.
        val text = "```json\n$meal\n```"
        return JSONObject().put("candidates", JSONArray().put(JSONObject().put("content",
            JSONObject().put("parts", JSONArray().put(JSONObject().put("text", text))))))
    }

    override fun close() = server.stop(0)
}
