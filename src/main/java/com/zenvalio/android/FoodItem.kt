/*
 * Holds one food entry with a JSON round trip: json() writes every field under its own key, and
 * from() reads them back into an equal item.
 */
package com.zenvalio.android

import org.json.JSONObject

data class FoodItem(
    val name: String, val brand: String = "", val kcal: Double? = null,
    val serving: String = "", val source: String = "", val retrieved: String = "",
) {
    fun json() = JSONObject().put("name", name).put("brand", brand)
        .put("kcal", kcal ?: JSONObject.NULL).put("serving", serving).put("source", source).put("retrieved", retrieved)

    companion object {
        // Only name is required; the other strings become empty when absent, and a missing or null
        // kcal stays null.
        fun from(j: JSONObject) = FoodItem(
            j.getString("name"), j.optString("brand"),
            if (j.isNull("kcal")) null else j.getDouble("kcal"),
            j.optString("serving"), j.optString("source"), j.optString("retrieved"),
        )
    }
}
