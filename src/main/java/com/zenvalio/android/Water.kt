package com.zenvalio.android

import java.time.LocalTime

import org.json.JSONObject

/**
 * Default time is HH:mm, the first five characters of LocalTime text, e.g. "08:05:12.3" becomes
 * "08:05".
 */
data class Water(
    val id: String = uid(),
    val date: String = today(),
    val ml: Int,
    val time: String = LocalTime.now().toString().take(5)
) {
    fun json(): JSONObject = JSONObject().put("id", id).put("date", date).put("ml", ml).put("time", time)

    companion object {
        // A record missing any key throws JSONException.
        fun from(j: JSONObject) = Water(
            id = j.getString("id"),
            date = j.getString("date"),
            ml = j.getInt("ml"),
            time = j.getString("time")
        )
    }
}

/** A drink is a positive amount of at most 5000 ml; the water editor's steps keep to it too. */
fun validWaterVolume(ml: Int) = ml in 1..5000
