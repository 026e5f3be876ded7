/*
 * Hosts the withdraw screen with the shared view model. Back pops one entry off the controller's
 * stack, using a callback remembered per controller instance.
 */
package com.lanmetro.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.lanmetro.app.ui.screens.WithdrawScreen
import com.lanmetro.app.ui.viewmodel.AppViewModel

@Composable
internal fun WithdrawRoute(
    viewModel: AppViewModel,
    navController: NavHostController
) {
    val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
    WithdrawScreen(
        viewModel = viewModel,
        onBack = onBack
    )
}
