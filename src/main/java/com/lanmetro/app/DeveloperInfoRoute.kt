/*
 * Shows the developer-info screen only while the developer info collected from the view model has
 * visible set. It starts the load once, and on each visibility change it passes the latest info
 * and the controller to developerInfoVisibilityEffect.
 */
package com.lanmetro.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.lanmetro.app.ui.screens.AppDeveloperScreen
import com.lanmetro.app.ui.viewmodel.AppViewModel

@Composable
internal fun DeveloperInfoRoute(
    viewModel: AppViewModel,
    navController: NavHostController
) {
    // Keyed on Unit, so the load starts once when this route enters composition and not on every
    // recomposition.
    LaunchedEffect(Unit) {
        loadDeveloperInfo(viewModel)
    }

    val developerInfo = viewModel.developerInfo.collectAsState().value
    // Restarts whenever visible flips, for example from true to false, cancelling the earlier run
    // and passing the info from that composition.
    LaunchedEffect(developerInfo.visible) {
        developerInfoVisibilityEffect(developerInfo, navController)
    }

    // While visible is false nothing is drawn, so the route stays blank.
    developerInfo
        .takeIf { info -> info.visible }
        ?.let { info ->
            val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
            AppDeveloperScreen(
                info = info,
                onBack = onBack
            )
        }
}
