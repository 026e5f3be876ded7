/*
 * Acts as the composable content for the notifications route. The class implements the
 * (AnimatedContentScope, NavBackStackEntry) lambda type and ignores both arguments. It hands the
 * shared view model and a back action that pops the stack to the screen.
 */
package com.lanmetro.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lanmetro.app.ui.screens.NotificationsScreen
import com.lanmetro.app.ui.viewmodel.AppViewModel

internal class NotificationsDestination(
    private val viewModel: AppViewModel,
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        NotificationsScreen(
            viewModel = viewModel,
            onBack = { navController.popBackStack() },
        )
    }
}
