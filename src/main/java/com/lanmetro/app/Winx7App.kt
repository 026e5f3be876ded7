/*
 * Root Compose UI that holds the app behind a loading screen, a maintenance screen and a
 * forced-update screen, and only after those builds the navigation host. State comes from the
 * AppViewModel flows (authChecked, isLoggedIn, settings, currentUser, toastMessage). Every
 * emission recomposes this function from the top and checks each gate again. Past the gates, one
 * NavController drives a Scaffold whose bottom bar, snackbar offset and content padding depend on
 * whether the current route is a bottom-nav tab. Side effects ask for notification permission,
 * refresh settings on resume, poll while logged in, relay ViewModel toasts and redirect between
 * auth and main routes when login state changes.
 */
package com.lanmetro.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.lanmetro.app.navigation.BottomNavItem
import com.lanmetro.app.navigation.Screen
import com.lanmetro.app.ui.SupportChatActivity
import com.lanmetro.app.ui.components.ClashyBottomBar
import com.lanmetro.app.ui.components.ClashySnackbarHost
import com.lanmetro.app.ui.components.SplashLoadingScreen
import com.lanmetro.app.ui.components.showClashySnackbar
import com.lanmetro.app.ui.screens.AnnouncementsScreen
import com.lanmetro.app.ui.screens.ForceUpdateScreen
import com.lanmetro.app.ui.screens.GamesScreen
import com.lanmetro.app.ui.screens.HubGamesScreen
import com.lanmetro.app.ui.screens.JoinConfirmScreen
import com.lanmetro.app.ui.screens.JoinSlotScreen
import com.lanmetro.app.ui.screens.LeaderboardScreen
import com.lanmetro.app.ui.screens.LoginScreen
import com.lanmetro.app.ui.screens.MaintenanceScreen
import com.lanmetro.app.ui.screens.MatchDetailScreen
import com.lanmetro.app.ui.screens.MatchResultDetailPlaceholderScreen
import com.lanmetro.app.ui.screens.MatchesScreen
import com.lanmetro.app.ui.screens.OffersScreen
import com.lanmetro.app.ui.screens.PolicyScreen
import com.lanmetro.app.ui.screens.ProfileScreen
import com.lanmetro.app.ui.screens.SettingsScreen
import com.lanmetro.app.ui.screens.WelcomeScreen
import com.lanmetro.app.ui.viewmodel.AppViewModel
import com.lanmetro.app.util.AppVersion
import com.lanmetro.app.util.MaintenanceUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The early returns below decide which single gate screen, or the full navigation host, gets
 * composed. Calls after a return are skipped on that pass, so the remembered state and effects
 * after a gate are dropped whenever that gate starts showing.
 */
@Composable
fun Winx7App() {
    // viewModel() gives back the same instance across recompositions for the current
    // ViewModelStoreOwner. That one instance is passed to every screen, so they all read and
    // change shared state.
    val authViewModel: AppViewModel = viewModel()
    // The context is used to check the permission, to start support chat and external URLs, and,
    // cast to ComponentActivity, to finish on a double back press.
    val appContext = LocalContext.current

    // Android 13+ push ke liye
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // The result callback ignores grant or deny. A denial just leaves notifications off, and
        // nothing here asks again.
        val loginNotifPermLauncher = rememberLauncherForActivityResult(
            contract = ActivityResultContracts.RequestPermission()
        ) { /* no-op */ }

        // Keyed on Unit, so the check runs once each time this composable enters composition, not
        // on every recomposition.
        LaunchedEffect(Unit) {
            val has = ContextCompat.checkSelfPermission(
                appContext,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
            // If the permission is already granted, no dialog is launched.
            if (!has) {
                loginNotifPermLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    // collectAsState turns each flow into Compose state. Any new value from these four recomposes
    // everything below.
    val authChecked by authViewModel.authChecked.collectAsState()
    val isLoggedIn by authViewModel.isLoggedIn.collectAsState()
    // Settings behave as a map from String keys to nullable String values; a missing key reads as
    // null, which the code below turns into an empty string or a loading text.
    val settingsState = authViewModel.settings.collectAsState()
    val appSettings by settingsState
    val currentUser by authViewModel.currentUser.collectAsState()

    val activityLifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so the observer is registered again if the owner changes.
    // onDispose removes it, so the ViewModel callback does not outlive this composition. ON_RESUME
    // also fires when the screen first becomes active, so settings refresh once at start as well.
    DisposableEffect(activityLifecycleOwner) {
        // App wapas foreground me aaye to settings refresh
        val observer = LifecycleEventObserver { _: LifecycleOwner, event: Lifecycle.Event ->
            if (event == Lifecycle.Event.ON_RESUME) authViewModel.refreshSettings()
        }
        activityLifecycleOwner.lifecycle.addObserver(observer)
        onDispose { activityLifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Auth resolve hone tak branded loader
    if (!authChecked) {
        // Until authChecked is true, nothing below runs: no polling, no maintenance or update
        // checks, no NavController and no route guards.
        SplashLoadingScreen()
        return
    }

    // This is worked out again from the current settings on every recomposition. When a refresh
    // clears the flag, the maintenance screen goes away without any other trigger.
    val maintenanceOn = MaintenanceUtil.isActive(appSettings)
    // Logged-in rehte hue har 45s session + settings refresh; logout par polling band
    LaunchedEffect(isLoggedIn) {
        // Keyed on isLoggedIn. A change cancels the running loop and starts the effect again; when
        // logged out, it ends at once, so no polling happens.
        if (!isLoggedIn) return@LaunchedEffect
        // The loop stops only when the effect is cancelled. The first refresh comes 45,000 ms
        // after login, not at once, and in each cycle the session refreshes before the settings.
        while (true) {
            delay(45_000)
            authViewModel.refreshSession()
            authViewModel.refreshSettings()
        }
    }

    // Maintenance is checked before force update, so it wins when both are on. Retry only
    // refreshes settings; the screen leaves through recomposition once the flag turns off.
    if (maintenanceOn) {
        MaintenanceScreen(
            message = appSettings["maintenance_message"].orEmpty(),
            window = MaintenanceUtil.formatWindow(appSettings),
            onRetry = { authViewModel.refreshSettings() }
        )
        return
    }

    // Only the exact string "1" turns this on; any other value, or a missing key, leaves it off.
    val forceUpdate = appSettings["force_update_enabled"] == "1"
    val minReqVer = appSettings["min_required_version"].orEmpty()
    // Only force the block when the installed version is behind the admin-required version.
    if (forceUpdate && AppVersion.isUpdateRequired("1.0.1", minReqVer)) {
        // A blank admin value shows the installed version string as the target. For example,
        // "1.2.0" shows "1.2.0", while "" shows "1.0.1".
        val targetVer = if (minReqVer.isNotBlank()) minReqVer else "1.0.1"
        // No dismiss callback is given, so this screen stays for as long as both conditions keep
        // holding across recompositions.
        ForceUpdateScreen(
            minRequiredVersion = targetVer,
            updateReleasedOn = appSettings["update_released_on"].orEmpty(),
            updateChangelog = appSettings["update_changelog"].orEmpty(),
            updateDownloadUrl = appSettings["update_download_url"].orEmpty()
        )
        return
    }

    // Auth resolved already above (early-return) — start destination ek hi baar tay hota hai
    val startDest = remember { if (isLoggedIn) Screen.Home.route else Screen.Register.route }

    // The controller is created only after the gates pass. If a gate later shows, this call is
    // skipped and its remembered state is forgotten, so coming back creates a fresh controller and
    // a fresh back stack. The remembered start destination above is also worked out again from
    // isLoggedIn.
    val navController = rememberNavController()
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // This is null until the NavHost has set its graph and reported a destination; the guard
    // effect below depends on that.
    val currentRoute = navBackStackEntry?.destination?.route

    // The scope is tied to this composition and is used for the exit snackbar, so that coroutine
    // is cancelled if the navigation UI leaves composition.
    val coroutineScope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }

    // Global ViewModel toast
    val appToast by authViewModel.toastMessage.collectAsState()
    // Keyed on the message value. Clearing it afterwards resets the flow to null, so the same text
    // sent again later shows again.
    LaunchedEffect(appToast) {
        // Null means there is no pending toast.
        val msg = appToast ?: return@LaunchedEffect
        snackbarHostState.showClashySnackbar(msg)
        // The clear runs only after showClashySnackbar returns.
        authViewModel.clearAppToast()
    }

    // The bottom bar shows only when the current route string exactly equals a tab route; argument
    // templates such as the HubGames route match only if they are tab routes themselves.
    val bottomNavRoutes = BottomNavItem.entries.map { it.route }
    val showBottomBar = currentRoute in bottomNavRoutes

    // Support chat — auth prefill se
    val openSupport = {
        val name = currentUser?.username?.takeIf { it.isNotBlank() } ?: "Guest"
        val email = currentUser?.email.orEmpty()
        val phone = currentUser?.phone.orEmpty()
        SupportChatActivity.start(appContext, name, email, phone)
    }
    // The wallet opens like a tab switch. It pops to the graph start, saving state, so the stack
    // does not grow, and with restoreState the wallet's earlier stack comes back.
    val navigateWallet = {
        navController.navigate(Screen.Wallet.route) {
            popUpTo(navController.graph.findStartDestination().id) { saveState = true }
            launchSingleTop = true
            restoreState = true
        }
    }

    // Builds the concrete JoinSlot route for a match id. That destination declares a matchId
    // string argument.
    fun navigateToJoin(mid: String) {
        navController.navigate(Screen.JoinSlot.createRoute(mid))
    }
    // A non-numeric id is ignored without notice: "42" calls joinMatch(42, slots, names), while
    // "abc" does nothing. No navigation follows here.
    fun confirmJoin(mid: String, slots: List<Int>, names: List<String>) {
        mid.toIntOrNull()?.let { id -> authViewModel.joinMatch(id, slots, names) }
    }

    // Two-step back: first BACK arms exit, second BACK closes app.
    // Sirf bottom-bar (tab) screens par.
    var exitArmed by remember { mutableStateOf(false) }
    // Both the guard effect and the back handlers use this set. On auth routes neither handler is
    // enabled, so the system back button behaves as usual.
    val authRoutes = setOf(Screen.Welcome.route, Screen.Login.route, Screen.Register.route)

    // Runs again on every login change or route change. For example, logging out while on the
    // wallet route gives false and a route outside authRoutes, so it goes to Register, popping up
    // to the fixed start destination inclusive. Logging in while on Login goes to Home the same
    // way.
    LaunchedEffect(isLoggedIn, currentRoute) {
        // Auth route guards — login state badalte hi Home ↔ Auth screens theek jaate hain.
        if (!authChecked) return@LaunchedEffect
        when {
            // launchSingleTop keeps a second Home from stacking up. Any exception from navigate is
            // dropped, so a failed redirect leaves the current route until the next key change.
            isLoggedIn && currentRoute in authRoutes -> {
                try {
                    navController.navigate(Screen.Home.route) {
                        popUpTo(startDest) { inclusive = true }
                        launchSingleTop = true
                    }
                } catch (_: Exception) { }
            }
            // The null check stops a redirect before the NavHost reports its first destination.
            !isLoggedIn && currentRoute != null && currentRoute !in authRoutes -> {
                try {
                    navController.navigate(Screen.Register.route) {
                        popUpTo(startDest) { inclusive = true }
                        launchSingleTop = true
                    }
                } catch (_: Exception) { }
            }
            else -> { }
        }
    }

    // Enabled only on tab routes.
    BackHandler(enabled = showBottomBar) {
        // The second press while armed finishes the activity. If the context is not a
        // ComponentActivity, the cast gives null and nothing happens.
        if (exitArmed) {
            (appContext as? ComponentActivity)?.finish()
        } else {
            // The first press arms the exit and shows the hint.
            exitArmed = true
            // exitArmed goes back to false only after showClashySnackbar returns, so the exit
            // window lasts as long as that call.
            coroutineScope.launch {
                snackbarHostState.showClashySnackbar("Press BACK once more to exit Winx7")
                exitArmed = false
            }
        }
    }

    // Tab se bahar ke screens par normal back → wapas tab stack.
    BackHandler(enabled = !showBottomBar && currentRoute !in authRoutes) {
        // Non-tab, non-auth screens pop one entry. If there is nothing to pop, popBackStack
        // returns false and the press has no effect.
        navController.popBackStack()
    }

    // Zero padding + no inherited edge-to-edge insets.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Zero content insets mean innerPadding holds only the Scaffold's own bars, not the system
        // insets. The snackbar sits 64 dp up when the tab bar shows and 48 dp otherwise, so it
        // stays clear of the bar.
        Scaffold(
            bottomBar = {
                if (showBottomBar) {
                    // Tab taps use the same save and restore options as the wallet shortcut, so
                    // each tab keeps its own stack.
                    ClashyBottomBar(
                        currentRoute = currentRoute,
                        onNavigate = { route ->
                    navController.navigate(route) {
                        popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                        launchSingleTop = true
                        restoreState = true
                    }
                        }
                    )
                }
            },
            snackbarHost = {
                ClashySnackbarHost(
                    hostState = snackbarHostState,
                    bottomOffset = if (showBottomBar) 64.dp else 48.dp
                )
            },
            containerColor = MaterialTheme.colorScheme.background,
            contentWindowInsets = WindowInsets(0, 0, 0, 0)
        ) { innerPadding ->
            // Tab screens: sirf BOTTOM padding lo; non-tab screens par navigation bar padding.
            NavHost(
                navController = navController,
                startDestination = startDest,
                modifier = Modifier
                    .fillMaxSize()
                    .then(
                        if (showBottomBar) Modifier.padding(bottom = innerPadding.calculateBottomPadding())
                        else Modifier.navigationBarsPadding()
                    )
            ) {
                // The auth screens get the controller and navigate on their own. The guard effect
                // above also moves them to Home once login succeeds.
                composable(Screen.Welcome.route) {
                    WelcomeScreen(navController = navController, authViewModel = authViewModel)
                }
                composable(Screen.Login.route) {
                    LoginScreen(
                        viewModel = authViewModel,
                        onNavigateToRegister = { navController.navigate(Screen.Register.route) }
                    )
                }
                composable(Screen.Register.route) {
                    RegisterRoute(authViewModel, navController)
                }

                // Main
                // The *Destination classes are called, not handed over: the Compose compiler gives a
                // class that implements a composable function type no working generic invoke bridge.
                composable(Screen.Home.route) {
                    HomeDestination(authViewModel, navController, settingsState, appContext, openSupport)(this, it)
                }
                composable(Screen.Offers.route) {
                    OffersScreen(
                        authViewModel = authViewModel,
                        onOpenUrl = { url ->
                            runCatching {
                                // runCatching drops failures such as no app being able to handle
                                // the URI. FLAG_ACTIVITY_NEW_TASK lets startActivity work even
                                // from a context that is not an Activity.
                                val i = Intent(Intent.ACTION_VIEW, url.toUri())
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                appContext.startActivity(i)
                            }
                        },
                        onAddMoney = navigateWallet,
                        onOpenSupport = openSupport
                    )
                }
                composable(Screen.Announcements.route) {
                    AnnouncementsScreen(
                        authViewModel = authViewModel,
                        onBack = { navController.popBackStack() }
                    )
                }
                composable(Screen.Games.route) {
                    // The lowercased game name is mapped to a hub id: "bgmi" keeps its own hub,
                    // and every other name becomes "free_fire".
                    GamesScreen(
                        authViewModel = authViewModel,
                        onGameClick = { game ->
                            val hubId = when (game.name.lowercase()) {
                                "free fire", "free fire max" -> "free_fire"
                                "bgmi" -> "bgmi"
                                else -> "free_fire"
                            }
                            navController.navigate(Screen.HubGames.createRoute(hubId))
                        }
                    )
                }
                composable(
                    route = Screen.HubGames.route,
                    arguments = listOf(navArgument("hubId") { type = NavType.StringType })
                ) {
                    // Names that match no literal fall back to this entry's own hubId argument
                    // (here `it` is the back stack entry), and a missing argument falls back to
                    // "free_fire". Each tap pushes another HubGames entry.
                    HubGamesScreen(
                        authViewModel = authViewModel,
                        onGameClick = { game ->
                            val hub = when (game.name.lowercase()) {
                                "free fire", "free fire max" -> "free_fire"
                                "bgmi" -> "bgmi"
                                else -> it.arguments?.getString("hubId") ?: "free_fire"
                            }
                            navController.navigate(Screen.HubGames.createRoute(hub))
                        }
                    )
                }
                composable(
                    route = Screen.JoinSlot.route,
                    arguments = listOf(navArgument("matchId") { type = NavType.StringType })
                ) {
                    // Both join screens share confirmJoin, so the same numeric-id check applies to
                    // each.
                    JoinSlotScreen(
                        authViewModel = authViewModel,
                        navController = navController,
                        onConfirm = ::confirmJoin
                    )
                }
                composable(
                    route = Screen.JoinConfirm.route,
                    arguments = listOf(
                        navArgument("matchId") { type = NavType.StringType },
                        navArgument("slots") { type = NavType.StringType }
                    )
                ) {
                    JoinConfirmScreen(
                        authViewModel = authViewModel,
                        navController = navController,
                        onConfirm = ::confirmJoin
                    )
                }
                composable(
                    route = Screen.Matches.route,
                    arguments = listOf(navArgument("gameId") { type = NavType.StringType })
                ) {
                    // Opening a match goes to the result detail route. launchSingleTop stops a
                    // second copy of the top destination from stacking up.
                    MatchesScreen(
                        authViewModel = authViewModel,
                        onOpenMatch = { mid ->
                            navController.navigate(Screen.MatchResultDetail.createRoute(mid)) {
                                launchSingleTop = true
                            }
                        },
                        navController = navController
                    )
                }
                composable(
                    route = Screen.MatchResultDetail.route,
                    arguments = listOf(navArgument("matchId") { type = NavType.StringType })
                ) { backStackEntry ->
                    val mid = backStackEntry.arguments?.getString("matchId").orEmpty()
                    // A missing matchId reaches the screen as "". Back falls through to
                    // Leaderboard when there is nothing to pop, so the user is not left with no
                    // way back.
                    MatchResultDetailPlaceholderScreen(
                        matchId = mid,
                        authViewModel = authViewModel,
                        onBack = { if (!navController.popBackStack()) navController.navigate(Screen.Leaderboard.route) { launchSingleTop = true } },
                        onHome = { navController.navigate(Screen.Home.route) }
                    )
                }
                composable(
                    route = Screen.MatchDetail.route,
                    arguments = listOf(navArgument("matchId") { type = NavType.StringType })
                ) { backStackEntry ->
                    val mid = backStackEntry.arguments?.getString("matchId").orEmpty()
                    // onJoin reuses the same mid read from the arguments, so it can be "" when the
                    // argument is missing.
                    MatchDetailScreen(
                        authViewModel = authViewModel,
                        navController = navController,
                        matchId = mid,
                        onJoin = { navigateToJoin(mid) }
                    )
                }
                composable(Screen.Leaderboard.route) {
                    LeaderboardScreen(
                        authViewModel = authViewModel,
                        onAddMoney = navigateWallet,
                        onOpenSupport = openSupport,
                        navController = navController
                    )
                }
                composable(Screen.Profile.route) {
                    ProfileScreen(
                        authViewModel = authViewModel,
                        onAddMoney = navigateWallet,
                        onOpenSupport = openSupport,
                        navController = navController
                    )
                }

                // While the key is missing, a loading text shows. Because appSettings is state,
                // the text swaps in once a refresh brings the key.
                composable(Screen.PrivacyPolicy.route) {
                    PolicyScreen(
                        title = "Privacy Policy",
                        content = appSettings["privacy_policy"] ?: "Loading privacy details...",
                        onBack = { navController.popBackStack() }
                    )
                }
                composable(Screen.TermsConditions.route) {
                    PolicyScreen(
                        title = "Terms & Conditions",
                        content = appSettings["terms"] ?: "Loading terms details...",
                        onBack = { navController.popBackStack() }
                    )
                }
                composable(Screen.AppDeveloper.route) {
                    DeveloperInfoRoute(authViewModel, navController)
                }

                // Other screens reach the wallet through navigateWallet. Its own actions push
                // AddMoney and Withdraw as ordinary entries that popBackStack leaves.
                composable(Screen.Wallet.route) {
                    WalletRoute(authViewModel, navController, openSupport)
                }
                composable(Screen.AddMoney.route) {
                    AddMoneyRoute(authViewModel, navController)
                }
                composable(Screen.Withdraw.route) {
                    WithdrawRoute(authViewModel, navController)
                }
                composable(Screen.TransactionHistory.route) {
                    TransactionHistoryRoute(authViewModel, navController)
                }
                composable(Screen.Notifications.route) { NotificationsDestination(authViewModel, navController)(this, it) }
                composable(Screen.Referral.route) { ReferralDestination(authViewModel, navController)(this, it) }
                // Any value other than "terms" opens the privacy policy.
                composable(Screen.Settings.route) {
                    SettingsScreen(
                        onBack = { navController.popBackStack() },
                        onOpenPolicy = { route ->
                            navController.navigate(
                                if (route == "terms") Screen.TermsConditions.route
                                else Screen.PrivacyPolicy.route
                            )
                        }
                    )
                }
                composable(Screen.MyProfile.route) { MyProfileDestination(authViewModel, navController)(this, it) }
            }
        }
    }
}
