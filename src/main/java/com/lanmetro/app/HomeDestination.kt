/*
 * Wires the home screen's callbacks to navigation and to external links. Taps on games, hubs,
 * matches, wallet and announcements navigate to Screen routes, and createRoute builds the hub,
 * game or match id into the route. Social, video and link taps start an ACTION_VIEW intent through
 * the held Context. Social URLs are read from the settings State when clicked, so a later settings
 * update is used without recomposition.
 */
package com.lanmetro.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lanmetro.app.navigation.Screen
import com.lanmetro.app.ui.screens.HomeScreen
import com.lanmetro.app.ui.viewmodel.AppViewModel

internal class HomeDestination(
    private val viewModel: AppViewModel,
    private val navController: NavHostController,
    private val settings: State<Map<String, String>>,
    private val context: Context,
    private val onOpenSupport: () -> Unit,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        HomeScreen(
            viewModel = viewModel,
            onGamesClick = { navController.navigate(Screen.Games.route) },
            onHubClick = { hubId -> navController.navigate(Screen.HubGames.createRoute(hubId)) },
            onGameClick = { gameId -> navController.navigate(Screen.Matches.createRoute(gameId)) },
            onWalletClick = { navController.navigate(Screen.Wallet.route) },
            onInstagramClick = { openInstagram(context, settings) },
            onYoutubeClick = { openYoutube(context, settings) },
            onSupportClick = onOpenSupport,
            onMatchClick = { matchId -> navController.navigate(Screen.MatchDetail.createRoute(matchId)) },
            onOpenUrl = { url ->
                val target = url.ifBlank { "https://youtube.com/@example-channel" }
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(target)))
            },
            onOpenLink = { url ->
                if (url.isNotBlank()) context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            },
            onAnnouncementsClick = { navController.navigate(Screen.Announcements.route) },
        )
    }

    // Falls back to the default profile when the setting is missing or blank.
    private fun openInstagram(context: Context, settings: State<Map<String, String>>) {
        val url = (settings.value["instagram_url"] ?: "").ifBlank { "https://instagram.com/example-account" }
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Same lookup as openInstagram: a missing key and a blank value both fall back to the fixed
     * channel address.
     */
    private fun openYoutube(context: Context, settings: State<Map<String, String>>) {
        val url = (settings.value["youtube_url"] ?: "").ifBlank { "https://youtube.com/@example-channel" }
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
