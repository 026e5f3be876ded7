/*
 * Binds the wallet screen to navigation. Withdraw, add money and transaction history each push
 * their own destination route, while opening support is left to the caller through onOpenSupport.
 */
package com.lanmetro.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.lanmetro.app.navigation.Screen
import com.lanmetro.app.ui.screens.WalletScreen
import com.lanmetro.app.ui.viewmodel.AppViewModel

@Composable
internal fun WalletRoute(
    viewModel: AppViewModel,
    navController: NavHostController,
    onOpenSupport: () -> Unit
) {
    // Each lambda is remembered per controller, so the screen gets the same instances across
    // recompositions. New lambdas are created only when the controller changes.
    val onWithdraw = remember(navController) {
        { navController.navigate(Screen.Withdraw.route) }
    }
    val onAddMoney = remember(navController) {
        { navController.navigate(Screen.AddMoney.route) }
    }
    val onTransactionHistory = remember(navController) {
        { navController.navigate(Screen.TransactionHistory.route) }
    }

    WalletScreen(
        viewModel = viewModel,
        onNavigateToWithdraw = onWithdraw,
        onNavigateToAddMoney = onAddMoney,
        onNavigateToTransactionHistory = onTransactionHistory,
        onNavigateToSupport = onOpenSupport
    )
}
