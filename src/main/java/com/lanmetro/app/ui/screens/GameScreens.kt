/*
 * All games, one hub's games, one game's matches; plus the game card and title Home shares.
 */
package com.lanmetro.app.ui.screens

import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.lanmetro.app.data.model.Game
import com.lanmetro.app.ui.components.coins
import com.lanmetro.app.ui.viewmodel.AppViewModel

/**
 * Passing null as the hub turns the filter off, so every loaded game is listed.
 */
@Composable
fun GamesScreen(authViewModel: AppViewModel, onGameClick: (Game) -> Unit) =
    GameList(authViewModel, "Games", null, onGameClick)

@Composable
fun HubGamesScreen(authViewModel: AppViewModel, onGameClick: (Game) -> Unit) {
    // The hub comes from the route that Screen.HubGames.createRoute filled in. It is both the
    // filter key and, through hubName, the title, so "pro_league" shows as "PRO LEAGUE".
    val hub = routeArgument("hubId")
    GameList(authViewModel, hubName(hub), hub, onGameClick)
}

@Composable
fun MatchesScreen(authViewModel: AppViewModel, onOpenMatch: (String) -> Unit, navController: NavHostController) {
    val gameId = routeArgument("gameId")
    val matches by authViewModel.matches.collectAsState()
    // The effect is keyed on gameId, so loadMatches runs again only when this screen shows a
    // different game. Until new data arrives, the list shows whatever the matches state already
    // holds.
    LaunchedEffect(gameId) { authViewModel.loadMatches(gameId) }
    SubScreen("Matches", onBack = { navController.popBackStack() }) {
        matches.forEach { m ->
            ItemCard(m.title, "${m.matchMode} • ${m.status}", "Prize ${coins(m.prizePool)}") {
                // The id is handed on as text, because the match routes carry it as a String.
                onOpenMatch(m.id.toString())
            }
        }
        EmptyLine(matches.isEmpty(), "No matches yet")
    }
}

@Composable
private fun GameList(viewModel: AppViewModel, title: String, hub: String?, onGameClick: (Game) -> Unit) {
    val all by viewModel.games.collectAsState()
    // The filter runs on each recomposition against the one shared games list. One load therefore
    // serves both the all-games and the hub screens.
    val games = if (hub == null) all else all.filter { it.hubId == hub }
    // Keyed on Unit, loadGames runs once each time the list enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.loadGames() }
    ScrollColumn(Modifier.statusBarsPadding()) {
        SectionTitle(title)
        games.forEach { GameCard(it) { onGameClick(it) } }
        EmptyLine(games.isEmpty(), "No games yet")
    }
}

/**
 * The game card shows matchCount as "N upcoming matches". HomeScreen uses the same card.
 */
@Composable
internal fun GameCard(game: Game, onClick: () -> Unit) =
    ItemCard(game.name, "${game.matchCount} upcoming matches", onClick = onClick)

@Composable
internal fun SectionTitle(text: String) = Text(text, fontSize = 20.sp, fontWeight = FontWeight.Bold)

/**
 * Only underscores are replaced; every other character passes through before uppercasing.
 */
internal fun hubName(hubId: String) = hubId.replace("_", " ").uppercase()
