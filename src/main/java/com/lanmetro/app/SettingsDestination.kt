/*
 * Navigation destination for the settings screen. It needs only the nav controller, because the
 * screen's one outward action is going back, which pops the back stack.
 */
package com.lanmetro.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lanmetro.app.ui.screens.SettingsScreen

internal class SettingsDestination(
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        SettingsScreen(
            onBack = { navController.popBackStack() },
        )
    }
}
