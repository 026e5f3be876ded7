/* Stand-in for the app's backend (the real server can't be had here): an in-memory HTTP server on
   127.0.0.1 for the tests and the start, serving the JSON API that ApiClient calls, with real rules over
   in-memory state. The payment gateway part is a billing stand-in: it answers unpaid; nothing here marks an order paid. */
package com.lanmetro.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.time.LocalDateTime
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class Order(val id: String, val userId: Int, val amount: Double) {
    var status = "pending"
    var credited = false
}

class BackendStub(private val port: Int = 0) {
    private class User(val id: Int, val name: String, val phone: String, val email: String, val pw: String, val code: String) {
        var coins = 0.0
    }
    private class Fail(val code: Int, msg: String) : Exception(msg)

    private var server: HttpServer? = null
    private var seq = 100
    private val users = mutableMapOf<Int, User>()
    private val tokens = mutableMapOf<String, Int>()
    private val notes = mutableMapOf<Int, MutableList<JSONObject>>()
    private val txns = mutableMapOf<Int, MutableList<JSONObject>>()

    val url: String get() = "http://127.0.0.1:${server!!.address.port}"
    val orders: MutableMap<String, Order> = ConcurrentHashMap()
    val settings: MutableMap<String, String> = ConcurrentHashMap(("maintenance_mode=0|maintenance_message=Back soon.|" +
        "maintenance_start=|maintenance_end=|force_update_enabled=0|min_required_version=1.0.1|update_released_on=2025-01-01|" +
        "update_changelog=Bug fixes.|update_download_url=https://example.com/app.apk|privacy_policy=We keep only what your account needs.|" +
        "terms=Play fair. One account per person.|instagram_url=https://instagram.com/example|youtube_url=https://youtube.com/@example|" +
        "referral_bonus=10").split('|').associate { it.substringBefore('=') to it.substringAfter('=') })

    private val games = listOf("Free Fire" to "free_fire", "Free Fire Max" to "free_fire", "BGMI" to "bgmi")
    private val matches = listOf(
        seed(1, "Free Fire Solo Clash", "Solo", "Bermuda", 10, "2030-01-10 18:00", 12, listOf(1, 2)),
        seed(3, "BGMI Squad Showdown", "Squad", "Erangel", 20, "2030-01-11 20:00", 16, listOf(5)),
        seed(2, "Free Fire Max Duo Rush", "Duo", "Purgatory", 15, "2030-01-12 19:00", 10, listOf()),
        seed(1, "Free Fire Weekend Cup", "Solo", "Bermuda", 10, "2024-12-01 18:00", 4, listOf(1, 2, 3, 4),
            "Winner: Ravi, 2nd: Aman, 3rd: Priya"),
    ).onEachIndexed { i, m -> m.put("id", i + 1) }
    private val announcements = listOf(notice("Season 2 is live", "New cups daily."), notice("Upkeep", "Short break Sunday."))
    private val offers = listOf(notice("Deposit bonus", "10% extra.", "https://example.com/bonus"),
        notice("Refer and earn", "Invite friends.", "https://example.com/refer"))

    fun start(): BackendStub {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { handle(it) }
            executor = null
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(ex: HttpExchange) {
        val (code, body) = synchronized(this) {
            try { 200 to route(ex) } catch (f: Fail) { f.code to obj("error" to f.message!!) } catch (e: Exception) { 400 to obj("error" to "Bad request") }
        }
        val bytes = body.toString().toByteArray()
        ex.responseHeaders.set("Content-Type", (if (body is String) "text/html" else "application/json") + "; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(ex: HttpExchange): Any {
        val s = ex.requestURI.path.split('/').filter { it.isNotEmpty() }
        var arg = ""
        val at = if (s.firstOrNull() == "pay") 1 else 2
        val key = ex.requestMethod + " " + s.mapIndexed { i, v -> if (i == at) "{}".also { arg = v } else v }.joinToString("/")
        val q = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
            .associate { dec(it.substringBefore('=')) to dec(it.substringAfter('=', "")) }
        return when (key) {
            "POST api/register" -> register(body(ex))
            "POST api/login" -> body(ex).let { b ->
                session(users.values.find { it.phone == b.optString("phone").trim() && it.pw == b.optString("password").trim() }
                    ?: fail(401, "Invalid phone or password"))
            }
            "GET api/me" -> obj("user" to auth(ex).json())
            "POST api/logout" -> obj().also { auth(ex); tokens.remove(token(ex)) }
            "GET api/settings" -> obj("settings" to JSONObject(settings.toMap()))
            "GET api/games" -> obj("games" to JSONArray(games.mapIndexed { i, (name, hub) ->
                obj("id" to i + 1, "name" to name, "hub_id" to hub,
                    "match_count" to matches.count { it.getInt("game_id") == i + 1 && it.getString("status") == "upcoming" })
            }))
            "GET api/matches" -> obj("matches" to JSONArray(matches.filter { m ->
                listOf("game_id", "status").all { q[it] == null || q[it] == m.get(it).toString() }
            }))
            "GET api/matches/{}" -> obj("match" to match(arg))
            "POST api/matches/{}/join" -> join(auth(ex), match(arg), body(ex))
            "GET api/leaderboard" -> obj("leaderboard" to JSONArray(users.values.sortedByDescending { it.coins }
                .mapIndexed { i, u -> obj("rank" to i + 1, "username" to u.name, "coins" to u.coins) }))
            "GET api/offers" -> obj("items" to JSONArray(offers))
            "GET api/announcements" -> obj("items" to JSONArray(announcements))
            "GET api/notifications" -> obj("items" to JSONArray(notes[auth(ex).id].orEmpty()))
            "GET api/transactions" -> obj("transactions" to JSONArray(txns[auth(ex).id].orEmpty()))
            "GET api/developer" -> obj("developer" to obj("visible" to true, "name" to "Arjun Mehta", "role" to "Developer",
                "email" to "dev@example.com", "website" to "https://example.com", "about" to "Builds the app."))
            "POST api/withdraw" -> {
                val (u, b) = auth(ex) to body(ex)
                val amount = amount(b)
                val upi = b.optString("upi_id").trim().ifEmpty { fail(400, "UPI ID is required") }
                if (amount > u.coins) fail(400, "Insufficient balance")
                u.coins -= amount
                record(u, "withdraw", amount, "pending", "Withdrawal of $amount to $upi requested")
                obj("message" to "Withdrawal requested", "user" to u.json())
            }
            "POST api/payments" -> {
                val o = Order(generateSequence { "ORD${++seq}" }.first { it !in orders }, auth(ex).id, amount(body(ex)))
                orders[o.id] = o
                obj("order_id" to o.id, "payment_url" to "$url/pay/${o.id}")
            }
            "GET api/payments/{}" -> {
                val u = auth(ex)
                val o = orders[arg]?.takeIf { it.userId == u.id } ?: fail(404, "Order not found")
                if (o.status == "paid" && !o.credited) {
                    o.credited = true
                    u.coins += o.amount
                    record(u, "deposit", o.amount, "completed", "Added ${o.amount} (order ${o.id})")
                }
                obj("status" to o.status, "user" to u.json())
            }
            "GET pay/{}" -> orders[arg]?.let { o ->
                val back = "$url/payment-result?status=${enc(o.status)}&order_id=${enc(o.id)}"
                page("Checkout", "<p>Order ${esc(o.id)}</p><p>Amount: ₹${o.amount}</p><p>Status: ${esc(o.status)}</p>" +
                    "<p><a href=\"${esc(back)}\">Return to app</a></p><button onclick=\"window.Android.closeWebView()\">Close</button>")
            } ?: fail(404, "Order not found")
            "GET support" -> page("Support", listOf("name", "email", "phone").joinToString("") {
                "<p><input name=\"$it\" value=\"${esc(q[it].orEmpty())}\"></p>"
            } + "<p><textarea name=\"message\"></textarea></p><button type=\"button\">Send</button>")
            else -> fail(404, "Not found")
        }
    }

    private fun register(b: JSONObject): JSONObject {
        val (name, phone, email, pw, ref) = "username phone email password referral_code".split(' ').map { b.optString(it).trim() }
        if (name.isEmpty() || phone.isEmpty() || pw.isEmpty()) fail(400, "All fields are required")
        if (users.values.any { it.phone == phone }) fail(409, "Phone number already registered")
        val owner = if (ref.isEmpty()) null else users.values.find { it.code.equals(ref, true) } ?: fail(400, "Invalid referral code")
        val id = users.size + 1
        val u = User(id, name, phone, email, pw, name.filter { it.isLetter() }.take(6).uppercase().ifEmpty { "USER" } + id)
        users[id] = u
        if (owner != null) {
            val bonus = settings["referral_bonus"]?.toDoubleOrNull() ?: 0.0
            owner.coins += bonus
            add(txns, owner.id, obj("type" to "referral", "amount" to bonus, "status" to "completed", "note" to "Referred $name"))
        }
        add(notes, id, notice("Welcome", "Welcome, $name!"))
        return session(u)
    }

    private fun join(u: User, m: JSONObject, b: JSONObject): JSONObject {
        if (m.getString("status") != "upcoming") fail(400, "Match is not open for joining")
        val slots = b.optJSONArray("slots").list { optInt(it) }
        val names = b.optJSONArray("names").list { optString(it) }
        if (slots.isEmpty()) fail(400, "Select at least one slot")
        if (names.size != slots.size || names.any { it.isBlank() }) fail(400, "A player name is needed for each slot")
        val taken = m.getJSONArray("taken_slots").list { getInt(it) }.toMutableSet()
        slots.forEach { if (it !in 1..m.getInt("total_players") || !taken.add(it)) fail(400, "Slot $it is not available") }
        val cost = m.getDouble("entry_fee") * slots.size
        if (cost > u.coins) fail(400, "Insufficient balance")
        m.put("taken_slots", JSONArray(taken.sorted())).put("joined_players", taken.size)
        u.coins -= cost
        record(u, "join", cost, "completed", "Joined ${m.getString("title")}, slot(s) ${slots.joinToString()}")
        return obj("message" to "Joined ${slots.size} slot(s)", "user" to u.json())
    }

    private fun record(u: User, type: String, amount: Double, status: String, note: String) {
        add(txns, u.id, obj("type" to type, "amount" to amount, "status" to status, "note" to note))
        add(notes, u.id, notice(type.replaceFirstChar { it.uppercase() }, note))
    }

    private fun add(to: MutableMap<Int, MutableList<JSONObject>>, userId: Int, o: JSONObject) =
        to.getOrPut(userId) { mutableListOf() }.add(0, o.put("id", ++seq).put("created_at", now()))

    private fun notice(title: String, msg: String, url: String = "") =
        obj("id" to ++seq, "title" to title, "message" to msg, "url" to url, "created_at" to now())

    private fun seed(game: Int, title: String, mode: String, map: String, fee: Int, start: String, total: Int, taken: List<Int>, result: String = "") =
        obj("game_id" to game, "game_name" to games[game - 1].first, "title" to title, "match_mode" to mode, "map_type" to map,
            "entry_fee" to fee.toDouble(), "prize_pool" to fee * total * 0.8, "start_time" to start,
            "status" to if (result.isEmpty()) "upcoming" else "completed", "total_players" to total, "joined_players" to taken.size,
            "taken_slots" to JSONArray(taken), "prize_details" to JSONArray(listOf("1st: 60%", "2nd: 30%", "3rd: 10%")), "result" to result)

    private fun session(u: User) = obj("token" to UUID.randomUUID().toString().also { tokens[it] = u.id }, "user" to u.json())
    private fun token(ex: HttpExchange) = ex.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer ").trim()
    private fun auth(ex: HttpExchange) = tokens[token(ex)]?.let { users[it] } ?: fail(401, "Please log in again")
    private fun match(id: String) = matches.find { it.get("id").toString() == id } ?: fail(404, "Match not found")
    private fun amount(b: JSONObject) = b.optDouble("amount", 0.0).takeIf { it > 0 && it.isFinite() } ?: fail(400, "Enter a valid amount")
    private fun body(ex: HttpExchange) = ex.requestBody.readBytes().toString(Charsets.UTF_8).let { if (it.isBlank()) JSONObject() else JSONObject(it) }
    private fun fail(code: Int, msg: String): Nothing = throw Fail(code, msg)
    private fun obj(vararg p: Pair<String, Any>) = JSONObject().apply { p.forEach { put(it.first, it.second) } }
    private fun <T> JSONArray?.list(f: JSONArray.(Int) -> T) = if (this == null) listOf() else (0 until length()).map { f(it) }
    private fun User.json() = obj("id" to id, "username" to name, "email" to email, "phone" to phone, "referral_code" to code, "total_coins" to coins)

    private fun page(title: String, content: String) = "<html><meta charset=\"utf-8\"><body><h2>$title</h2>$content</body></html>"
    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")
    private fun dec(s: String) = URLDecoder.decode(s, "UTF-8")
    private fun now() = LocalDateTime.now().withNano(0).toString().replace('T', ' ')
}
