/*
 * Defines a workout entry and converts it to and from a flat JSON object with the same field
 * names.
 */
package com.zenvalio.android

import org.json.JSONObject

data class Workout(
    val id: String = uid(),
    val date: String = today(),
    val name: String, val minutes: Int,
    val sets: Int = 0, val reps: Int = 0, val kg: Double = 0.0,
    val note: String = "",
    val activity: String = ""          // 類別名稱
) {
    fun json(): JSONObject = JSONObject()
        .put("id", id).put("date", date).put("name", name).put("minutes", minutes)
        .put("sets", sets).put("reps", reps).put("kg", kg).put("note", note).put("activity", activity)

    companion object {
        // A missing id, date, name or minutes throws JSONException, and the other fields fall back
        // to zero or an empty string.
        fun from(j: JSONObject) = Workout(
            id = j.getString("id"), date = j.getString("date"),
            name = j.getString("name"), minutes = j.getInt("minutes"),
            sets = j.optInt("sets"), reps = j.optInt("reps"), kg = j.optDouble("kg", 0.0),
            note = j.optString("note"), activity = j.optString("activity")
        )
    }
}
