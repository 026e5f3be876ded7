/*
 * Hosts the transaction-history screen with the shared view model. Back pops the top back-stack
 * entry, and the remembered callback is recreated only when a different controller is passed in.
 */
package com.lanmetro.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.lanmetro.app.ui.screens.TransactionHistoryScreen
import com.lanmetro.app.ui.viewmodel.AppViewModel

@Composable
internal fun TransactionHistoryRoute(
    viewModel: AppViewModel,
    navController: NavHostController
) {
    val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
    TransactionHistoryScreen(
        viewModel = viewModel,
        onBack = onBack
    )
}
