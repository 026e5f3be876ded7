/*
 * Shows the referral screen for the signed-in user. The current user is read from the view model
 * as Compose state, so the screen recomposes when the user changes, and back pops the navigation
 * stack.
 */
package com.lanmetro.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lanmetro.app.ui.screens.ReferralScreen
import com.lanmetro.app.ui.viewmodel.AppViewModel

internal class ReferralDestination(
    private val viewModel: AppViewModel,
    private val navController: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val currentUser by viewModel.currentUser.collectAsState()
        ReferralScreen(
            referralCode = currentUser?.referralCode ?: "",
            onBack = { navController.popBackStack() },
        )
    }
}
