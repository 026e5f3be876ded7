/*
 * The app's HTTP+JSON client. The base URL is the api_base_url setting unless baseUrl is set (the
 * start and the tests point it at the backend they run); the session token is kept in
 * SharedPreferences so that it survives a restart.
 */
package com.lanmetro.app.data

import android.content.Context
import com.lanmetro.app.R
import com.lanmetro.app.data.model.DeveloperInfo
import com.lanmetro.app.data.model.Game
import com.lanmetro.app.data.model.LeaderEntry
import com.lanmetro.app.data.model.Match
import com.lanmetro.app.data.model.Notice
import com.lanmetro.app.data.model.Transaction
import com.lanmetro.app.data.model.User
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * code holds the HTTP status (400 or above) and message the body's "error" text, or "Request
 * failed (code)" when that key is absent.
 */
class ApiException(val code: Int, message: String) : Exception(message)

class ApiClient(private val context: Context) {
    companion object {
        /**
         * Shared by every ApiClient, and read again on each request through base, so setting it
         * redirects the next call.
         */
        var baseUrl: String? = null
    }

    private val prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE)

    /**
     * Read from preferences on every access. Assigning null removes the key, so no Authorization
     * header is sent afterwards.
     */
    var token: String?
        get() = prefs.getString("token", null)
        set(value) = prefs.edit().putString("token", value).apply()

    val base: String get() = baseUrl ?: context.getString(R.string.api_base_url)

    fun get(path: String): JSONObject = call("GET", path, null)

    /**
     * The default empty object means a POST always sends a body, at least "{}".
     */
    fun post(path: String, body: JSONObject = JSONObject()): JSONObject = call("POST", path, body)

    /**
     * Setting doOutput and writing the body come before responseCode, which is what sends the
     * request. Network failures and timeouts after 10,000 ms surface as IOException.
     */
    private fun call(method: String, path: String, body: JSONObject?): JSONObject {
        // The path is appended as is, with no separator added.
        val conn = URL(base + path).openConnection() as HttpURLConnection
        conn.requestMethod = method
        conn.connectTimeout = 10_000
        conn.readTimeout = 10_000
        token?.let { conn.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json")
            conn.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        val code = conn.responseCode
        // errorStream can be null; the safe calls then give "", which becomes an empty object. A
        // non-JSON body makes JSONObject throw instead.
        val text = (if (code < 400) conn.inputStream else conn.errorStream)
            ?.bufferedReader()?.use { it.readText() }.orEmpty()
        val json = if (text.isBlank()) JSONObject() else JSONObject(text)
        // For example, a 404 with an empty body throws ApiException(404, "Request failed (404)").
        if (code >= 400) throw ApiException(code, json.optString("error", "Request failed ($code)"))
        return json
    }
}

/**
 * A null array gives an empty list; any element that is not an object makes getJSONObject throw.
 */
fun <T> JSONArray?.mapObjects(map: (JSONObject) -> T): List<T> =
    if (this == null) emptyList() else (0 until length()).map { map(getJSONObject(it)) }

/**
 * The opt getters return 0, "" or the given 0.0 for missing keys, so absent fields never throw.
 */
fun JSONObject.toUser() = User(
    optInt("id"), optString("username"), optString("email"), optString("phone"),
    optString("referral_code"), optDouble("total_coins", 0.0)
)

fun JSONObject.toGame() = Game(optInt("id"), optString("name"), optString("hub_id"), optInt("match_count"))

/**
 * Missing arrays become empty lists, but a non-numeric slot makes getInt throw.
 */
fun JSONObject.toMatch(): Match {
    val slots = optJSONArray("taken_slots") ?: JSONArray()
    val prizes = optJSONArray("prize_details") ?: JSONArray()
    return Match(
        optInt("id"), optInt("game_id"), optString("game_name"), optString("title"),
        optString("match_mode"), optString("map_type"), optDouble("entry_fee", 0.0),
        optDouble("prize_pool", 0.0), optString("start_time"), optString("status"),
        optInt("total_players"), optInt("joined_players"),
        (0 until slots.length()).map { slots.getInt(it) },
        (0 until prizes.length()).map { prizes.getString(it) },
        optString("result")
    )
}

fun JSONObject.toNotice() = Notice(
    optInt("id"), optString("title"), optString("message"), optString("url"),
    optString("created_at")
)

fun JSONObject.toLeader() = LeaderEntry(optInt("rank"), optString("username"), optDouble("coins", 0.0))

fun JSONObject.toTransaction() = Transaction(
    optInt("id"), optString("type"), optDouble("amount", 0.0), optString("status"),
    optString("note"), optString("created_at")
)

/**
 * A missing "visible" reads as false, which makes developerInfoVisibilityEffect pop the route.
 */
fun JSONObject.toDeveloperInfo() = DeveloperInfo(
    optBoolean("visible"), optString("name"), optString("role"), optString("email"),
    optString("website"), optString("about")
)
