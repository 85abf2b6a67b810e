/*
 * Defines a meal with its food items and photo strings, and converts it to and from org.json
 * objects. json() and from() use the same keys, so a meal survives a round trip.
 */
package com.zenvalio.android

import org.json.JSONArray
import org.json.JSONObject

data class Meal(
    val id: String = uid(),
    val date: String = today(),
    val name: String = "午餐",
    val time: String = "12:00",
    val note: String = "",
    val items: List<FoodItem> = emptyList(),
    val photos: List<String> = emptyList(),
) {
    fun json(): JSONObject = JSONObject()
        .put("id", id).put("date", date).put("name", name).put("time", time).put("note", note)
        .put("items", JSONArray(items.map { it.json() }))
        .put("photos", JSONArray(photos))

    companion object {
        // Reads fields by position. The keys id, date, name, time, items and photos are required,
        // and a missing one throws JSONException, while a missing note becomes an empty string.
        fun from(j: JSONObject) = Meal(
            j.getString("id"), j.getString("date"), j.getString("name"), j.getString("time"),
            j.optString("note"),
            j.getJSONArray("items").objects().map { FoodItem.from(it) },
            j.getJSONArray("photos").strings(),
        )
    }
}
