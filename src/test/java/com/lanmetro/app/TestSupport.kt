/*
 * What the app tests share: the backend stand-in on 127.0.0.1 with the app pointed at it, a
 * player registered through it with the app's ApiClient (with coins from an order that the test
 * marks paid and a saved session), MainActivity launched as Android would, and small steps on the
 * screen.
 */
package com.lanmetro.app

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lanmetro.app.data.ApiClient
import com.lanmetro.stub.BackendStub
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h2000dp")
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    val backend = BackendStub()
    lateinit var scenario: ActivityScenario<MainActivity>
    private val api by lazy { ApiClient(ApplicationProvider.getApplicationContext()) }

    @Before
    fun startBackend() {
        // Robolectric makes a new Application for each test; lifecycle's factory keeps the first one.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        backend.start()
        ApiClient.baseUrl = backend.url
    }

    @After
    fun stopBackend() {
        if (::scenario.isInitialized) scenario.close()
        backend.stop()
        ApiClient.baseUrl = null
    }

    /** Starts the app; with [player], as that player's saved session holding [coins]. */
    fun launch(player: String? = null, coins: Double = 0.0) {
        if (player != null) {
            saveSession(register(player, "9000000001").getString("token"))
            if (coins > 0) addCoins(coins)
        }
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** Leaves [token] where the app keeps its session, as an earlier run would have. */
    fun saveSession(token: String) {
        api.token = token
    }

    fun register(name: String, phone: String): JSONObject = api.post(
        "/api/register",
        JSONObject().put("username", name).put("phone", phone).put("email", "$name@mail.in")
            .put("password", "secret1").put("referral_code", "")
    )

    fun addCoins(amount: Double) {
        val id = api.post("/api/payments", JSONObject().put("amount", amount)).getString("order_id")
        backend.orders.getValue(id).status = "paid"
        api.get("/api/payments/$id")
    }

    fun waitFor(text: String, substring: Boolean = false) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    /** Clicks the first clickable node that shows [text], once it is there. */
    fun tap(text: String) {
        waitFor(text)
        compose.onAllNodes(hasText(text) and hasClickAction()).onFirst().performClick()
    }

    fun type(field: String, text: String) =
        compose.onAllNodes(hasText(field) and hasSetTextAction()).onFirst().performTextReplacement(text)

    fun back() = scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
}
