/*
 * Every route of the NavHost. Routes with arguments hold their `{arg}` template in `route` and
 * build the concrete route with createRoute.
 */
package com.lanmetro.app.navigation

/**
 * Routes are plain strings compared by value. For example, ClashyBottomBar marks a tab selected
 * when the current route equals a Screen route. Changing a route string here therefore changes
 * both navigation and which tab lights up.
 */
sealed class Screen(val route: String) {
    data object Welcome : Screen("welcome")
    data object Login : Screen("login")
    data object Register : Screen("register")
    data object Home : Screen("home")
    data object Offers : Screen("offers")
    data object Announcements : Screen("announcements")
    data object Games : Screen("games")
    /**
     * createRoute fills the {hubId} placeholder. HubGamesScreen reads the value back with
     * routeArgument("hubId") and uses it both as a filter and, through hubName, as the title.
     */
    data object HubGames : Screen("hub_games/{hubId}") {
        fun createRoute(hubId: String) = "hub_games/$hubId"
    }
    /**
     * The game id travels as text. MatchesScreen passes it to loadMatches unchanged.
     */
    data object Matches : Screen("matches/{gameId}") {
        fun createRoute(gameId: String) = "matches/$gameId"
    }
    /**
     * This template is also the target that JoinConfirmScreen pops back to after a join is
     * confirmed.
     */
    data object MatchDetail : Screen("match_detail/{matchId}") {
        fun createRoute(matchId: String) = "match_detail/$matchId"
    }
    data object MatchResultDetail : Screen("match_result/{matchId}") {
        fun createRoute(matchId: String) = "match_result/$matchId"
    }
    data object JoinSlot : Screen("join_slot/{matchId}") {
        fun createRoute(matchId: String) = "join_slot/$matchId"
    }
    /**
     * Slots are joined with commas, so matchId "12" with [2, 5, 7] gives "join_confirm/12/2,5,7".
     * JoinConfirmScreen splits on "," and drops any part that is not an integer.
     */
    data object JoinConfirm : Screen("join_confirm/{matchId}/{slots}") {
        fun createRoute(matchId: String, slots: List<Int>) = "join_confirm/$matchId/${slots.joinToString(",")}"
    }
    data object Leaderboard : Screen("leaderboard")
    data object Profile : Screen("profile")
    data object PrivacyPolicy : Screen("privacy_policy")
    data object TermsConditions : Screen("terms_conditions")
    data object AppDeveloper : Screen("app_developer")
    data object Wallet : Screen("wallet")
    data object AddMoney : Screen("add_money")
    data object Withdraw : Screen("withdraw")
    data object TransactionHistory : Screen("transaction_history")
    data object Notifications : Screen("notifications")
    data object Referral : Screen("referral")
    data object Settings : Screen("settings")
    data object MyProfile : Screen("my_profile")
}
