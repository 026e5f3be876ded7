/*
 * The tabs of the bottom bar: the screens that carry the main top bar.
 */
package com.lanmetro.app.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LocalOffer
import androidx.compose.material.icons.filled.Person
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * ClashyBottomBar walks the entries in declaration order, so the order here is the order of the
 * tabs. Each route is copied from Screen, so a tab is highlighted only when the NavHost's current
 * route string equals it exactly.
 */
enum class BottomNavItem(val route: String, val label: String, val icon: ImageVector) {
    Home(Screen.Home.route, "Home", Icons.Filled.Home),
    Offers(Screen.Offers.route, "Offers", Icons.Filled.LocalOffer),
    Leaderboard(Screen.Leaderboard.route, "Leaderboard", Icons.Filled.EmojiEvents),
    Profile(Screen.Profile.route, "Profile", Icons.Filled.Person),
}
