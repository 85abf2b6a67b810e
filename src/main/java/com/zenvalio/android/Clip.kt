/*
 * A named, categorized span of a video that round-trips through a JSONObject under the same six
 * keys.
 */
package com.zenvalio.android

import org.json.JSONObject

data class Clip(val id: String = uid(), val name: String, val videoId: String, val start: Int, val end: Int, val category: String) {
    fun json() = JSONObject().put("id", id).put("name", name).put("videoId", videoId).put("start", start).put("end", end).put("category", category)
    /**
     * getString and getInt throw JSONException when any key is missing, so input must carry all
     * six.
     */
    companion object { fun from(j: JSONObject) = Clip(j.getString("id"), j.getString("name"), j.getString("videoId"), j.getInt("start"), j.getInt("end"), j.getString("category")) }
}
