/*
 * Info screens: announcements, notifications, referral sharing, the user's profile,
 * settings with the policy pages, and the app developer card.
 */
package com.lanmetro.app.ui.screens

import android.content.Intent
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.MonetizationOn
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.lanmetro.app.data.model.DeveloperInfo
import com.lanmetro.app.ui.components.coins
import com.lanmetro.app.ui.viewmodel.AppViewModel

@Composable
fun AnnouncementsScreen(authViewModel: AppViewModel, onBack: () -> Unit) {
    // The load starts once when the screen enters composition. Until the view model updates
    // announcements, the list shows its current value.
    LaunchedEffect(Unit) { authViewModel.loadAnnouncements() }
    val list by authViewModel.announcements.collectAsState()
    SubScreen("Announcements", onBack) {
        list.forEach { ItemCard(it.title, it.message) }
        EmptyLine(list.isEmpty(), "No announcements yet")
    }
}

@Composable
fun NotificationsScreen(viewModel: AppViewModel, onBack: () -> Unit) {
    LaunchedEffect(Unit) { viewModel.loadNotifications() }
    val list by viewModel.notifications.collectAsState()
    SubScreen("Notifications", onBack) {
        // Message and createdAt are joined by a newline and trimmed, so a blank createdAt leaves
        // no trailing empty line.
        list.forEach { ItemCard(it.title, "${it.message}\n${it.createdAt}".trim()) }
        EmptyLine(list.isEmpty(), "No notifications yet")
    }
}

/**
 * The code comes from the caller rather than the view model. A blank code is displayed as a dash.
 */
@Composable
fun ReferralScreen(referralCode: String, onBack: () -> Unit) {
    val context = LocalContext.current
    SubScreen("Refer & Earn", onBack) {
        Text("Your referral code")
        Text(referralCode.ifBlank { "—" }, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Button({
            // The share text embeds referralCode as given, whatever the display above shows.
            val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Join Winx7 with my referral code $referralCode")
            // createChooser makes the system show its picker each time. runCatching keeps a failed
            // launch from crashing the tap.
            runCatching { context.startActivity(Intent.createChooser(send, "Share Code")) }
        }) { Text("Share Code") }
    }
}

@Composable
fun MyProfileScreen(viewModel: AppViewModel, onBack: () -> Unit) {
    // refreshSession runs once on entry. Until currentUser is set, every row shows empty text and
    // the coins row shows "0.00".
    LaunchedEffect(Unit) { viewModel.refreshSession() }
    val user by viewModel.currentUser.collectAsState()
    SubScreen("My Profile", onBack) {
        InfoRow(Icons.Filled.Person, "Name", user?.username.orEmpty())
        InfoRow(Icons.Filled.Phone, "Phone", user?.phone.orEmpty())
        InfoRow(Icons.Filled.Email, "Email", user?.email.orEmpty())
        InfoRow(Icons.Filled.Share, "Referral Code", user?.referralCode.orEmpty())
        InfoRow(Icons.Filled.MonetizationOn, "Coins", coins(user?.totalCoins ?: 0.0))
    }
}

/**
 * onOpenPolicy receives the key "privacy" or "terms". Its default does nothing, so both items do
 * nothing unless the caller passes a handler.
 */
@Composable
fun SettingsScreen(onBack: () -> Unit, onOpenPolicy: (String) -> Unit = {}) {
    SubScreen("Settings", onBack) {
        ItemCard("Privacy Policy", onClick = { onOpenPolicy("privacy") })
        ItemCard("Terms & Conditions", onClick = { onOpenPolicy("terms") })
        Text("App version 1.0.1")
    }
}

@Composable
fun PolicyScreen(title: String, content: String, onBack: () -> Unit) {
    SubScreen(title, onBack) { Text(content) }
}

/**
 * Name, role and about are always drawn, even when empty. The email and website rows appear only
 * when their values are not blank.
 */
@Composable
fun AppDeveloperScreen(info: DeveloperInfo, onBack: () -> Unit) {
    SubScreen("App Developer", onBack) {
        Text(info.name, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text(info.role)
        Text(info.about)
        if (info.email.isNotBlank()) InfoRow(Icons.Filled.Email, "Email", info.email)
        if (info.website.isNotBlank()) InfoRow(Icons.Filled.Language, "Website", info.website)
    }
}
