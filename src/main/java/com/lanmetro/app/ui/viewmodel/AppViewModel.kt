/*
 * The one view model that every screen shares. Each call goes to the backend through ApiClient on
 * the IO dispatcher and lands in a StateFlow. Errors reach the auth forms through errorMessage and
 * every other screen through toastMessage.
 */
package com.lanmetro.app.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lanmetro.app.data.ApiClient
import com.lanmetro.app.data.ApiException
import com.lanmetro.app.data.mapObjects
import com.lanmetro.app.data.model.DeveloperInfo
import com.lanmetro.app.data.model.Game
import com.lanmetro.app.data.model.LeaderEntry
import com.lanmetro.app.data.model.Match
import com.lanmetro.app.data.model.Notice
import com.lanmetro.app.data.model.PaymentOrder
import com.lanmetro.app.data.model.Transaction
import com.lanmetro.app.data.model.User
import com.lanmetro.app.data.toDeveloperInfo
import com.lanmetro.app.data.toGame
import com.lanmetro.app.data.toLeader
import com.lanmetro.app.data.toMatch
import com.lanmetro.app.data.toNotice
import com.lanmetro.app.data.toTransaction
import com.lanmetro.app.data.toUser
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each public StateFlow is a read-only view of a private MutableStateFlow, so only this class
 * writes state; screens collect the flows and call its methods.
 */
class AppViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The token held by api marks the session: a null token means logged out, and several methods
     * check it before acting.
     */
    private val api = ApiClient(application)

    /**
     * authChecked stays false until init has looked at the stored token, so the UI can wait before
     * choosing between the login and main screens.
     */
    private val _authChecked = MutableStateFlow(false)
    val authChecked: StateFlow<Boolean> = _authChecked
    private val _isLoggedIn = MutableStateFlow(false)
    val isLoggedIn: StateFlow<Boolean> = _isLoggedIn
    private val _settings = MutableStateFlow<Map<String, String>>(emptyMap())
    val settings: StateFlow<Map<String, String>> = _settings
    private val _currentUser = MutableStateFlow<User?>(null)
    val currentUser: StateFlow<User?> = _currentUser
    private val _toastMessage = MutableStateFlow<String?>(null)
    val toastMessage: StateFlow<String?> = _toastMessage
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage
    /**
     * Starts with a default DeveloperInfo rather than null, so readers need no null check.
     */
    private val _developerInfo = MutableStateFlow(DeveloperInfo())
    val developerInfo: StateFlow<DeveloperInfo> = _developerInfo

    private val _games = MutableStateFlow<List<Game>>(emptyList())
    val games: StateFlow<List<Game>> = _games
    private val _matches = MutableStateFlow<List<Match>>(emptyList())
    val matches: StateFlow<List<Match>> = _matches
    /**
     * The detail of one match. loadMatch resets it to null before fetching.
     */
    private val _match = MutableStateFlow<Match?>(null)
    val match: StateFlow<Match?> = _match
    private val _leaderboard = MutableStateFlow<List<LeaderEntry>>(emptyList())
    val leaderboard: StateFlow<List<LeaderEntry>> = _leaderboard
    private val _offers = MutableStateFlow<List<Notice>>(emptyList())
    val offers: StateFlow<List<Notice>> = _offers
    private val _announcements = MutableStateFlow<List<Notice>>(emptyList())
    val announcements: StateFlow<List<Notice>> = _announcements
    private val _notifications = MutableStateFlow<List<Notice>>(emptyList())
    val notifications: StateFlow<List<Notice>> = _notifications
    private val _transactions = MutableStateFlow<List<Transaction>>(emptyList())
    val transactions: StateFlow<List<Transaction>> = _transactions

    /**
     * With a stored token, isLoggedIn is set before the user loads. A 401 inside loadUser then
     * flips it back to false. runCatching swallows any other failure so authChecked is still set
     * to true.
     */
    init {
        viewModelScope.launch {
            if (api.token != null) {
                _isLoggedIn.value = true
                runCatching { loadUser() }
            }
            _authChecked.value = true
        }
    }

    /**
     * ApiClient calls block, so get and post run them on the IO dispatcher and resume on the
     * caller's dispatcher, the main thread for viewModelScope.
     */
    private suspend fun get(path: String) = withContext(Dispatchers.IO) { api.get(path) }

    private suspend fun post(path: String, body: JSONObject = JSONObject()) =
        withContext(Dispatchers.IO) { api.post(path, body) }

    /** Runs a backend call; its failure goes to [errors] (the toast unless said otherwise). */
    private fun request(errors: MutableStateFlow<String?> = _toastMessage, block: suspend () -> Unit) =
        viewModelScope.launch {
            // The catch order matters: ApiException first, then CancellationException, which is
            // itself an Exception and would otherwise fall into the generic branch.
            try {
                block()
            } catch (e: ApiException) {
                // A 401 ends the session only when a token was set. A failed login with no token
                // just shows the backend message in errors.
                if (e.code == 401 && api.token != null) endSession()
                errors.value = e.message
            } catch (e: CancellationException) {
                // Rethrown so that cancelling viewModelScope, when the view model is cleared, is
                // not reported as a network error.
                throw e
            } catch (e: Exception) {
                // Every other failure, including a JSONException from a missing key in a response,
                // shows this generic text.
                errors.value = "Network error, please try again"
            }
        }

    /**
     * Only ApiException is handled here; other errors reach the caller, which is runCatching in
     * init and request in refreshSession.
     */
    private suspend fun loadUser() {
        try {
            _currentUser.value = get("/api/me").getJSONObject("user").toUser()
        } catch (e: ApiException) {
            // On 401 the session ends; on other error codes the current user stays as it was and
            // no message is set.
            if (e.code == 401) endSession()
        }
    }

    /**
     * Clears only token, user and login flag; the loaded lists keep their content.
     */
    private fun endSession() {
        api.token = null
        _currentUser.value = null
        _isLoggedIn.value = false
    }

    /**
     * Sign-in errors go to errorMessage for the auth forms. The old error is cleared first.
     */
    private fun signIn(path: String, body: JSONObject) = request(_errorMessage) {
        _isLoading.value = true
        _errorMessage.value = null
        try {
            val res = post(path, body)
            api.token = res.getString("token")
            _currentUser.value = res.getJSONObject("user").toUser()
            _isLoggedIn.value = true
        } finally {
            // The finally block resets isLoading even when post throws; the exception then reaches
            // request, which fills errorMessage.
            _isLoading.value = false
        }
    }

    fun login(phone: String, password: String) =
        signIn("/api/login", JSONObject().put("phone", phone).put("password", password))

    fun register(username: String, phone: String, email: String, password: String, referralCode: String) =
        signIn(
            "/api/register",
            JSONObject().put("username", username).put("phone", phone).put("email", email)
                .put("password", password).put("referral_code", referralCode)
        )

    /**
     * Not run through request, so a failing logout call shows no toast, and the local session
     * always ends afterwards.
     */
    fun logout() {
        viewModelScope.launch {
            runCatching { post("/api/logout") }
            endSession()
        }
    }

    /**
     * Without a token this does nothing.
     */
    fun refreshSession() = request { if (api.token != null) loadUser() }

    fun refreshSettings() = request {
        val json = get("/api/settings").getJSONObject("settings")
        // getString coerces non-string values, so a setting sent as the number 1 becomes "1",
        // which MaintenanceUtil.isActive accepts.
        _settings.value = json.keys().asSequence().associateWith { json.getString(it) }
    }

    fun clearAppToast() {
        // A StateFlow does not emit a value equal to its current one, so the same message twice in
        // a row shows only if the toast was cleared in between.
        _toastMessage.value = null
    }

    fun loadGames() = request { _games.value = get("/api/games").optJSONArray("games").mapObjects { it.toGame() } }

    /** The matches of one game, or the upcoming ones of every game when [gameId] is blank. */
    fun loadMatches(gameId: String) = request {
        // A blank gameId gives "/api/matches?status=upcoming"; gameId "7" gives
        // "/api/matches?game_id=7".
        val query = if (gameId.isBlank()) "status=upcoming" else "game_id=$gameId"
        _matches.value = get("/api/matches?$query").optJSONArray("matches").mapObjects { it.toMatch() }
    }

    fun loadMatch(matchId: String) = request {
        // Cleared first so a detail screen shows no stale match while loading; after a failed
        // fetch it stays null.
        _match.value = null
        _match.value = get("/api/matches/$matchId").getJSONObject("match").toMatch()
    }

    /**
     * Slots and names go as two arrays in the same order. After a successful join, the user (with
     * its new balance) and the message are set before the match is fetched again to show the taken
     * slots.
     */
    fun joinMatch(id: Int, slots: List<Int>, names: List<String>) = request {
        val res = post(
            "/api/matches/$id/join",
            JSONObject().put("slots", JSONArray(slots)).put("names", JSONArray(names))
        )
        _currentUser.value = res.getJSONObject("user").toUser()
        _toastMessage.value = res.optString("message")
        _match.value = get("/api/matches/$id").getJSONObject("match").toMatch()
    }

    fun loadLeaderboard() = request {
        _leaderboard.value = get("/api/leaderboard").optJSONArray("leaderboard").mapObjects { it.toLeader() }
    }

    fun loadOffers() = request { _offers.value = get("/api/offers").optJSONArray("items").mapObjects { it.toNotice() } }

    fun loadAnnouncements() = request {
        _announcements.value = get("/api/announcements").optJSONArray("items").mapObjects { it.toNotice() }
    }

    fun loadNotifications() = request {
        _notifications.value = get("/api/notifications").optJSONArray("items").mapObjects { it.toNotice() }
    }

    fun loadTransactions() = request {
        _transactions.value = get("/api/transactions").optJSONArray("transactions").mapObjects { it.toTransaction() }
    }

    fun loadDeveloperInfo() = request {
        _developerInfo.value = get("/api/developer").getJSONObject("developer").toDeveloperInfo()
    }

    /** Asks the backend for a payment order; [onCreated] opens its checkout page. */
    fun createPaymentOrder(amount: Double, onCreated: (PaymentOrder) -> Unit) = request {
        val res = post("/api/payments", JSONObject().put("amount", amount))
        // onCreated runs only when both order_id and payment_url are present; otherwise the error
        // goes to the toast.
        onCreated(PaymentOrder(res.getString("order_id"), res.getString("payment_url")))
    }

    /** Coins are credited by the backend only for a paid order; the wallet shows what it says. */
    fun checkPayment(orderId: String) = request {
        // The user is replaced from the response whatever the status. Only the exact status "paid"
        // gives the success toast.
        val res = get("/api/payments/$orderId")
        _currentUser.value = res.getJSONObject("user").toUser()
        _toastMessage.value = if (res.optString("status") == "paid") "Payment successful, coins added"
        else "Payment not completed"
    }

    /**
     * onDone runs only after the response has been parsed and the user updated, so a failed
     * withdraw never calls it.
     */
    fun withdraw(amount: Double, upiId: String, onDone: () -> Unit) = request {
        val res = post("/api/withdraw", JSONObject().put("amount", amount).put("upi_id", upiId))
        _currentUser.value = res.getJSONObject("user").toUser()
        _toastMessage.value = res.optString("message")
        onDone()
    }
}
