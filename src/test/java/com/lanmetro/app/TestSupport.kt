/*
 * Test helpers: a rule that runs the backend stand-in and points the app at it (optionally with a
 * saved session of a registered player), and waiting for a text on the screen.
 */
package com.lanmetro.app

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import com.lanmetro.app.data.ApiClient
import com.lanmetro.stub.BackendStub
import org.json.JSONObject
import org.junit.rules.ExternalResource
import java.net.HttpURLConnection
import java.net.URL

class BackendRule(private val player: String? = null, private val coins: Double = 0.0) : ExternalResource() {
    lateinit var stub: BackendStub
    var token: String? = null

    override fun before() {
        stub = BackendStub().start()
        ApiClient.baseUrl = stub.url
        if (player == null) return
        token = call("POST", "/api/register", JSONObject().put("username", player).put("phone", "9000000001")
            .put("email", "p@x.in").put("password", "secret1").put("referral_code", "")).getString("token")
        if (coins > 0) addCoins(coins)
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("session", Context.MODE_PRIVATE)
            .edit().putString("token", token).commit()
    }

    override fun after() {
        stub.stop()
        ApiClient.baseUrl = null
    }

    /** Tops the player up through a payment order that the test itself marks paid. */
    fun addCoins(amount: Double) {
        val id = call("POST", "/api/payments", JSONObject().put("amount", amount)).getString("order_id")
        stub.orders.getValue(id).status = "paid"
        call("GET", "/api/payments/$id", null)
    }

    fun call(method: String, path: String, body: JSONObject?): JSONObject {
        val conn = URL(stub.url + path).openConnection() as HttpURLConnection
        conn.requestMethod = method
        token?.let { conn.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            conn.doOutput = true
            conn.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        val stream = if (conn.responseCode < 400) conn.inputStream else conn.errorStream
        return JSONObject(stream.bufferedReader().use { it.readText() })
    }
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }
