package com.lanmetro.app

import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import com.lanmetro.app.data.ApiClient
import com.lanmetro.app.ui.SupportChatActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.ServerSocket

class AuthTest : AppTest() {
    @Test
    fun savedSessionShowsSplashUntilResolvedThenHome() {
        // Port 0 picks a free port, and the socket never accepts connections, so the app's request
        // stays unanswered and the splash text stays on screen; the test expects Home once this
        // socket closes.
        val silent = ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))
        ApiClient.baseUrl = "http://127.0.0.1:${silent.localPort}"
        saveSession("saved")
        launch()
        compose.onNodeWithText("India's no.1 tournament app").assertExists()
        silent.close()
        waitFor("Upcoming Matches")
    }

    @Test
    fun aSessionTheBackendNoLongerKnowsStartsOnRegister() {
        saveSession("expired")
        launch()
        waitFor("Already have an account? ")
    }

    @Test
    fun registerReachesHomeAndRefusesATakenPhone() {
        register("Ravi", "9000000002")
        launch()
        type("Full Name", "Asha")
        type("Phone Number", "9000000002")
        type("Password", "secret1")
        tap("Register")
        waitFor("Phone number already registered")
        type("Phone Number", "9000000003")
        tap("Register")
        waitFor("Upcoming Matches")
        compose.onNodeWithText("Asha").assertExists()
    }

    @Test
    fun loginRefusesAWrongPasswordAndForgotOpensSupportAsGuest() {
        register("Ravi", "9000000002")
        launch()
        tap("Login")
        type("Phone Number", "9000000002")
        type("Password", "wrong1")
        tap("Login")
        waitFor("Invalid phone or password")
        tap("Forgot Password?")
        // Robolectric records the started intent instead of running SupportChatActivity, so the
        // login screen stays and the test can go on; "Guest" is expected because nobody is logged
        // in yet.
        val chat = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        assertEquals(SupportChatActivity::class.java.name, chat.component?.className)
        assertEquals("Guest", chat.getStringExtra(SupportChatActivity.EXTRA_NAME))
        type("Password", "secret1")
        tap("Login")
        waitFor("Upcoming Matches")
        compose.onNodeWithText("Ravi").assertExists()
    }
}
