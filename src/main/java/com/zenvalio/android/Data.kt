package com.zenvalio.android

import java.net.URI
import java.time.LocalDate
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

// ── Value types & helpers ───────────────────────────────────────────────────
fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }

fun JSONArray.strings(): List<String> = (0 until length()).map { getString(it) }

fun uid() = UUID.randomUUID().toString()

fun today(): String = LocalDate.now().toString()

/** Maps a merchant or brand name to its category label. */
fun category(name: String): String = when {
    listOf("7-ELEVEN", "全家便利商店", "", "OK mart").contains(name) ->
        ""
    listOf("", "", "", "").contains(name) ||
        name.contains("") -> ""
    listOf("", "", "", "", "", "", "", "", "", "", "", "").contains(name) ->
        ""
    else -> ""
}

/** Extracts a YouTube video ID from a bare ID or a YouTube URL. */
fun videoId(input: String): String? {
    val s = input.trim()
    if (s.matches(Regex("[A-Za-z0-9_-]{11}"))) return s
    val uri = try { URI(s) } catch (_: Exception) { return null }
    val host = uri.host?.lowercase()?.removePrefix("www.")?.removePrefix("m.") ?: return null
    val id = when {
        host == "youtu.be" -> uri.path.trim('/').substringBefore('/')
        host == "youtube.com" || host == "youtube-nocookie.com" -> {
            if (uri.path == "/watch")
                uri.rawQuery?.split('&')?.firstOrNull { it.startsWith("v=") }?.substringAfter("v=")
            else uri.path.split('/').let { p ->
                if (p.size >= 3 && p[1] in listOf("shorts", "embed", "live")) p[2] else null
            }
        }
        else -> null
    }
    return id?.takeIf { it.matches(Regex("[A-Za-z0-9_-]{11}")) }
}

/** Parses a timestamp of one to three fields into whole seconds; fields after the first must be below 60 and the total at most 24 hours. */
fun seconds(value: String): Int? {
    val parts = value.trim().split(':', '：')
    if (parts.size !in 1..3) return null
    val n = parts.map { it.toIntOrNull() ?: return null }
    if (n.any { it < 0 } || n.drop(1).any { it >= 60 }) return null
    val total = n.fold(0L) { acc, current -> acc * 60 + current }
    return total.takeIf { it <= 24 * 3600 }?.toInt()
}
