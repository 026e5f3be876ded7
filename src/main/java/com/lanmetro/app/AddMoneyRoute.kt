/*
 * Hosts the add-money screen, which shares the view model. Its back action pops the navigation
 * back stack, and the callback is remembered so it stays the same across recompositions.
 */
package com.lanmetro.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.lanmetro.app.ui.screens.AddMoneyScreen
import com.lanmetro.app.ui.viewmodel.AppViewModel

@Composable
internal fun AddMoneyRoute(
    viewModel: AppViewModel,
    navController: NavHostController
) {
    val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
    AddMoneyScreen(
        viewModel = viewModel,
        onBack = onBack
    )
}
