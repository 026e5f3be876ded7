/*
 * The two steps of DeveloperInfoRoute: start loading the developer info, and leave the route once
 * the loaded info says it is hidden (the info shows as visible until the backend says otherwise).
 */
package com.lanmetro.app

import androidx.navigation.NavHostController
import com.lanmetro.app.data.model.DeveloperInfo
import com.lanmetro.app.ui.viewmodel.AppViewModel

internal fun loadDeveloperInfo(viewModel: AppViewModel) {
    viewModel.loadDeveloperInfo()
}

internal fun developerInfoVisibilityEffect(info: DeveloperInfo, navController: NavHostController) {
    if (!info.visible) navController.popBackStack()
}
