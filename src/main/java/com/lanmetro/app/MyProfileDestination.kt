/*
 * Destination lambda for the profile screen. It ignores the animation scope and back stack entry,
 * passes the shared view model to the screen, and turns its back action into popping the nav
 * stack.
 */
package com.lanmetro.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lanmetro.app.ui.screens.MyProfileScreen
import com.lanmetro.app.ui.viewmodel.AppViewModel

internal class MyProfileDestination(
    private val viewModel: AppViewModel,
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        MyProfileScreen(
            viewModel = viewModel,
            onBack = { navController.popBackStack() },
        )
    }
}
