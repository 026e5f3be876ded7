package com.lanmetro.app

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertTrue
import org.junit.Test

class PlayerTest : AppTest() {
    @Test
    fun maintenanceGateLiftsOnRetryAndForceUpdateBlocksOldVersions() {
        // settings is the live map that GET api/settings serves, so a change made mid-test reaches
        // the app on its next fetch.
        backend.settings["maintenance_mode"] = "1"
        backend.settings["maintenance_end"] = "18:00"
        launch("Asha")
        waitFor("Under Maintenance")
        compose.onNodeWithText("Window: 18:00").assertExists()
        // The flag is cleared before Retry so that the re-fetch lets the app through.
        backend.settings["maintenance_mode"] = "0"
        tap("Retry")
        waitFor("Upcoming Matches")
        backend.settings["force_update_enabled"] = "1"
        backend.settings["min_required_version"] = "1.2.0"
        // Stopping at STARTED and then resuming runs the resume path again; the test expects
        // settings to be re-read there and the new minimum to be above the installed version.
        scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        waitFor("Update Required")
        compose.onNodeWithText("Version 1.2.0 is required").assertExists()
    }

    @Test
    fun gamesLeadToHubGamesAndMatchesToResults() {
        launch("Asha")
        tap("All Games")
        tap("BGMI")
        waitFor("1 upcoming matches")
        compose.onNodeWithText("Free Fire").assertDoesNotExist()
        // The two backs undo the All Games and BGMI taps.
        back()
        back()
        tap("Free Fire")
        // The Weekend Cup is seeded with a result, which marks it completed, so its page shows
        // that result line.
        tap("Free Fire Weekend Cup")
        waitFor("Winner: Ravi, 2nd: Aman, 3rd: Priya")
    }

    @Test
    fun joiningTakesTheFeeAndTheSlotsAndRefusesAShortBalance() {
        // With 25 coins, two slots at a fee of 10 cost 20 and leave 5, which is less than the 10 a
        // third slot would cost.
        launch("Asha", coins = 25.0)
        tap("Free Fire Solo Clash")
        // Solo Clash is seeded with slots 1 and 2 of 12 taken.
        waitFor("2/12")
        tap("Join Match")
        tap("Slot 3")
        tap("Slot 4")
        tap("Continue")
        type("Player name for slot 3", "Asha")
        type("Player name for slot 4", "Ravi")
        compose.onNodeWithText("Total: 20.00").assertExists()
        tap("Confirm & Join")
        waitFor("Joined 2 slot(s)")
        // Slots 3 and 4 join the taken set, so the count reads 4/12.
        waitFor("4/12")
        tap("Join Match")
        waitFor("Slot 3")
        // Matching hasClickAction picks the slot control rather than plain text; slot 3 is now
        // taken, so it must be disabled.
        compose.onAllNodes(hasText("Slot 3") and hasClickAction())[0].assertIsNotEnabled()
        tap("Slot 5")
        tap("Continue")
        waitFor("Balance: 5.00")
        type("Player name for slot 5", "Asha")
        tap("Confirm & Join")
        waitFor("Insufficient balance")
    }

    @Test
    fun tabsSwitchAndBackAsksOnceMoreBeforeExit() {
        launch("Asha")
        tap("Offers")
        waitFor("Deposit bonus")
        tap("Leaderboard")
        waitFor("#1 Asha")
        tap("Profile")
        waitFor("Refer & Earn")
        tap("Home")
        waitFor("Upcoming Matches")
        back()
        // On Home the first Back only shows this prompt, and the second one finishes the activity.
        waitFor("Press BACK once more to exit Winx7")
        back()
        scenario.onActivity { assertTrue(it.isFinishing) }
    }

    @Test
    fun profileOpensItsPagesAndLogsOut() {
        launch("Asha")
        tap("Profile")
        tap("My Profile")
        waitFor("9000000001")
        back()
        tap("Notifications")
        waitFor("Welcome, Asha!", substring = true)
        back()
        tap("Refer & Earn")
        waitFor("ASHA1")
        back()
        tap("Settings")
        tap("Privacy Policy")
        // The page shows the settings text unchanged, so the expected text is read straight from
        // the map.
        waitFor(backend.settings.getValue("privacy_policy"))
        back()
        tap("Terms & Conditions")
        waitFor(backend.settings.getValue("terms"))
        back()
        back()
        tap("App Developer")
        waitFor("Arjun Mehta")
        back()
        tap("Logout")
        waitFor("Already have an account? ")
    }
}
