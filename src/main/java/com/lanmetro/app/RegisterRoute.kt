/*
 * Wires the registration screen's links. Login replaces registration, while the terms and privacy
 * pages are pushed on top, so back returns to the form.
 */
package com.lanmetro.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.lanmetro.app.navigation.Screen
import com.lanmetro.app.ui.screens.RegisterScreen
import com.lanmetro.app.ui.viewmodel.AppViewModel

@Composable
internal fun RegisterRoute(
    viewModel: AppViewModel,
    navController: NavHostController
) {
    // popUpTo with inclusive removes the Register entry as well, so pressing back from Login does
    // not reopen registration.
    val onLogin = remember(navController) {
        {
            navController.navigate(Screen.Login.route) {
                popUpTo(Screen.Register.route) { inclusive = true }
            }
        }
    }
    // Plain pushes keep Register beneath the terms and privacy screens.
    val onTerms = remember(navController) { { navController.navigate(Screen.TermsConditions.route) } }
    val onPrivacy = remember(navController) { { navController.navigate(Screen.PrivacyPolicy.route) } }

    RegisterScreen(
        viewModel = viewModel,
        onNavigateToLogin = onLogin,
        onNavigateToTerms = onTerms,
        onNavigateToPrivacy = onPrivacy
    )
}
