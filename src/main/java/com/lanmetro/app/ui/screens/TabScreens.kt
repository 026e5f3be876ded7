/*
 * The four tabs: home, offers, leaderboard and profile (account details and its links).
 */
package com.lanmetro.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.lanmetro.app.navigation.Screen
import com.lanmetro.app.ui.components.coins
import com.lanmetro.app.ui.viewmodel.AppViewModel

@Composable
fun HomeScreen(
    viewModel: AppViewModel, onGamesClick: () -> Unit, onHubClick: (String) -> Unit, onGameClick: (String) -> Unit,
    onWalletClick: () -> Unit, onInstagramClick: () -> Unit, onYoutubeClick: () -> Unit, onSupportClick: () -> Unit,
    onMatchClick: (String) -> Unit, onOpenUrl: (String) -> Unit, onOpenLink: (String) -> Unit,
    onAnnouncementsClick: () -> Unit
) {
    val announcements by viewModel.announcements.collectAsState()
    val games by viewModel.games.collectAsState()
    val matches by viewModel.matches.collectAsState()
    val user by viewModel.currentUser.collectAsState()
    // LaunchedEffect(Unit) runs these loads once each time Home enters composition, not on every
    // recomposition. Passing "" to loadMatches asks for the upcoming matches of every game. The
    // matches flow is shared, so this load replaces any per-game list another screen left there.
    LaunchedEffect(Unit) {
        viewModel.loadAnnouncements()
        viewModel.loadGames()
        viewModel.loadMatches("")
    }
    TabScreen(viewModel, onSupportClick, onWalletClick) {
        // Only the first announcement in the loaded list is shown. Its card opens the full
        // announcements list, and the link button appears only when that announcement's url is not
        // blank.
        announcements.firstOrNull()?.let { a ->
            ItemCard(a.title, a.message, onClick = onAnnouncementsClick)
            if (a.url.isNotBlank()) TextButton({ onOpenLink(a.url) }) { Text("Open Link") }
        }
        ItemCard("Wallet", trailing = coins(user?.totalCoins ?: 0.0), onClick = onWalletClick)
        SectionTitle("Games")
        OutlinedButton(onClick = onGamesClick) { Text("All Games") }
        // Each game's numeric id is passed on as a string for the route.
        games.forEach { GameCard(it) { onGameClick(it.id.toString()) } }
        SectionTitle("Hubs")
        // Hubs come from the loaded games, not from a separate call. distinct keeps the first
        // appearance of each hubId, so games with hubs a, b, a give two buttons, a then b. No hub
        // buttons show until games have loaded.
        games.map { it.hubId }.distinct().forEach { hub ->
            OutlinedButton({ onHubClick(hub) }) { Text(hubName(hub)) }
        }
        SectionTitle("Upcoming Matches")
        // Each match card shows "gameName • startTime" under its title and the entry fee on the
        // right. A tap passes the match id as a string.
        matches.forEach { m ->
            ItemCard(m.title, "${m.gameName} • ${m.startTime}", "Fee ${coins(m.entryFee)}") {
                onMatchClick(m.id.toString())
            }
        }
        // The line also shows while the first load is still in flight, since matches starts empty.
        EmptyLine(matches.isEmpty(), "No matches yet")
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = onInstagramClick) { Text("Instagram") }
            OutlinedButton(onClick = onYoutubeClick) { Text("YouTube") }
            OutlinedButton(onClick = onSupportClick) { Text("Support") }
        }
        OutlinedButton({ onOpenUrl("") }) { Text("How to Play") }
    }
}

/**
 * Offers tab: loads offers once on entry, one card per offer. A tap opens the offer's url only
 * when it is not blank; otherwise the tap does nothing.
 */
@Composable
fun OffersScreen(
    authViewModel: AppViewModel, onOpenUrl: (String) -> Unit, onAddMoney: () -> Unit, onOpenSupport: () -> Unit
) {
    val offers by authViewModel.offers.collectAsState()
    LaunchedEffect(Unit) { authViewModel.loadOffers() }
    // In the top bar, the support action goes to onOpenSupport and the wallet action goes to
    // onAddMoney.
    TabScreen(authViewModel, onOpenSupport, onAddMoney) {
        SectionTitle("Offers")
        offers.forEach { o -> ItemCard(o.title, o.message) { if (o.url.isNotBlank()) onOpenUrl(o.url) } }
        EmptyLine(offers.isEmpty(), "No offers right now")
    }
}

@Composable
fun LeaderboardScreen(
    authViewModel: AppViewModel, onAddMoney: () -> Unit, onOpenSupport: () -> Unit, navController: NavHostController
) {
    val entries by authViewModel.leaderboard.collectAsState()
    LaunchedEffect(Unit) { authViewModel.loadLeaderboard() }
    TabScreen(authViewModel, onOpenSupport, onAddMoney) {
        SectionTitle("Leaderboard")
        // Each entry shows as "#rank username" with its coins on the right; these cards take no
        // click.
        entries.forEach { ItemCard("#${it.rank} ${it.username}", trailing = coins(it.coins)) }
        EmptyLine(entries.isEmpty(), "No players yet")
    }
}

/**
 * Profile tab: loads nothing itself and reads currentUser as filled by init, sign-in or
 * refreshSession. While the user is null, the name, phone and email lines are empty.
 */
@Composable
fun ProfileScreen(
    authViewModel: AppViewModel, onAddMoney: () -> Unit, onOpenSupport: () -> Unit, navController: NavHostController
) {
    val user by authViewModel.currentUser.collectAsState()
    TabScreen(authViewModel, onOpenSupport, onAddMoney) {
        SectionTitle(user?.username.orEmpty())
        Text(user?.phone.orEmpty())
        Text(user?.email.orEmpty())
        // Each label is paired with its Screen, and a tap navigates to that screen's route.
        listOf(
            "My Profile" to Screen.MyProfile, "Notifications" to Screen.Notifications,
            "Refer & Earn" to Screen.Referral, "Settings" to Screen.Settings, "App Developer" to Screen.AppDeveloper
        ).forEach { (label, screen) -> ItemCard(label) { navController.navigate(screen.route) } }
        ItemCard("Support", onClick = onOpenSupport)
        // logout ends the local session even when the backend call fails, which flips isLoggedIn
        // to false.
        ItemCard("Logout") { authViewModel.logout() }
    }
}
