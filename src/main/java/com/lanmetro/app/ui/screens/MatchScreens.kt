/*
 * Match screens: the match detail, the result of a match, and the two join steps
 * (picking slots, then naming the players and confirming).
 */
package com.lanmetro.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.lanmetro.app.data.model.Match
import com.lanmetro.app.navigation.Screen
import com.lanmetro.app.ui.components.coins
import com.lanmetro.app.ui.viewmodel.AppViewModel

/** Loads the match [id] when the screen opens; null until that match has arrived. */
@Composable
private fun loadedMatch(vm: AppViewModel, id: String): Match? {
    // The effect is keyed on id, so the fetch runs again if this composable is reused for another
    // match.
    LaunchedEffect(id) { vm.loadMatch(id) }
    val m by vm.match.collectAsState()
    // The single match state can still hold a match loaded earlier by another screen. If it holds
    // match 7 while this screen asks for "9", the comparison returns null and the caller shows
    // Loading.
    return m?.takeIf { it.id.toString() == id }
}

@Composable
fun MatchDetailScreen(authViewModel: AppViewModel, navController: NavHostController, matchId: String, onJoin: () -> Unit) {
    val m = loadedMatch(authViewModel, matchId)
    SubScreen(m?.title ?: "Match", { navController.popBackStack() }) {
        if (m == null) {
            Text("Loading...")
        } else {
            // For 100 total players and 37 joined, left is 63 and progress is 0.37. A total of
            // zero gives a progress of 0 instead of a division by zero.
            val left = m.totalPlayers - m.joinedPlayers
            val progress = if (m.totalPlayers == 0) 0f else m.joinedPlayers.toFloat() / m.totalPlayers
            // MatchDetailStatsContent returns content for a ColumnScope, which is invoked with the
            // Card's own scope through (this).
            Card(Modifier.fillMaxWidth()) { MatchDetailStatsContent(m, progress, left)(this) }
            Card(Modifier.fillMaxWidth()) { MatchDetailPrizeContent(m.prizeDetails)(this) }
            Text("Entry Fee: ${coins(m.entryFee)}")
            Text("Prize Pool: ${coins(m.prizePool)}")
            Text("Starts: ${m.startTime}")
            // Joining needs status exactly "upcoming" and at least one free slot. A full match, or
            // any other status, disables the button.
            Button(onJoin, Modifier.fillMaxWidth(), enabled = m.status == "upcoming" && left > 0) { Text("Join Match") }
        }
    }
}

@Composable
fun MatchResultDetailPlaceholderScreen(matchId: String, authViewModel: AppViewModel, onBack: () -> Unit, onHome: () -> Unit) {
    val m = loadedMatch(authViewModel, matchId)
    SubScreen("Match Result", onBack) {
        if (m == null) {
            Text("Loading...")
        } else {
            Text(m.title, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Text("${m.gameName} • ${m.matchMode}")
            // A blank result string shows the not-announced line instead.
            Text(m.result.ifBlank { "Result not announced yet" })
            Text("Prize Pool: ${coins(m.prizePool)}")
            Card(Modifier.fillMaxWidth()) { MatchDetailPrizeContent(m.prizeDetails)(this) }
        }
        // The Home button sits outside the null check, so it is available even while the match is
        // still loading.
        Button(onHome, Modifier.fillMaxWidth()) { Text("Home") }
    }
}

@Composable
fun JoinSlotScreen(authViewModel: AppViewModel, navController: NavHostController, onConfirm: (String, List<Int>, List<String>) -> Unit) {
    val matchId = routeArgument("matchId")
    val m = loadedMatch(authViewModel, matchId)
    // The set holds slot numbers, not indexes. It is plain remember state, so the choice is lost
    // when the screen leaves composition.
    var selected by remember { mutableStateOf(setOf<Int>()) }
    SubScreen("Select Slots", { navController.popBackStack() }) {
        if (m == null) {
            Text("Loading...")
        } else {
            Text("Entry fee ${coins(m.entryFee)} per slot")
            (1..m.totalPlayers).chunked(3).forEach { row ->
                Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(8.dp)) {
                    // Slots are numbered 1..totalPlayers and laid out three to a row by
                    // chunked(3).
                    row.forEach { n ->
                        val on = n in selected
                        // A tap toggles the slot in or out of the set. A selected slot is drawn as
                        // a filled Button, so it can always be deselected. An unselected slot
                        // listed in takenSlots is drawn disabled.
                        val click = { selected = if (on) selected - n else selected + n }
                        val mod = Modifier.weight(1f)
                        val pad = PaddingValues(4.dp)
                        if (on) Button(click, mod, contentPadding = pad) { Text("Slot $n") }
                        else OutlinedButton(click, mod, enabled = n !in m.takenSlots, contentPadding = pad) { Text("Slot $n") }
                    }
                    // Spacers fill the short last row so its buttons keep a third of the width.
                    // With 8 slots the rows are 1-3, 4-6 and 7-8, and the last row gets one
                    // Spacer.
                    repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
                }
            }
            // The total is the entry fee times the number of slots chosen, so 3 slots at 10.0 show
            // "30.00".
            Text("Selected: ${selected.size} • Total ${coins(m.entryFee * selected.size)}")
            // The set is sorted before it goes into the route, so {5, 2} becomes "2,5" and the
            // confirm screen lists the slots in ascending order.
            Button(
                { navController.navigate(Screen.JoinConfirm.createRoute(matchId, selected.sorted())) },
                Modifier.fillMaxWidth(),
                enabled = selected.isNotEmpty()
            ) { Text("Continue") }
        }
    }
}

@Composable
fun JoinConfirmScreen(authViewModel: AppViewModel, navController: NavHostController, onConfirm: (String, List<Int>, List<String>) -> Unit) {
    val matchId = routeArgument("matchId")
    val slotList = routeArgument("slots")
    // The parsed list is remembered per raw text. Parts that fail toIntOrNull are dropped, so
    // "2,x,5" gives [2, 5].
    val slots = remember(slotList) { slotList.split(",").mapNotNull { it.trim().toIntOrNull() } }
    // The list holds one name per slot, aligned by index with slots. It is remembered without a
    // key, so it is built once, from the slots of the first composition.
    val names = remember { slots.map { "" }.toMutableStateList() }
    val m = loadedMatch(authViewModel, matchId)
    val user by authViewModel.currentUser.collectAsState()
    SubScreen("Confirm Join", { navController.popBackStack() }) {
        slots.forEachIndexed { i, n ->
            OutlinedTextField(
                names[i], { names[i] = it }, Modifier.fillMaxWidth(),
                label = { Text("Player name for slot $n") }, singleLine = true
            )
        }
        // Until the match has loaded, the fee counts as 0.0 and the total shows "0.00". The
        // balance likewise shows "0.00" while no user is set.
        Text("Total: ${coins((m?.entryFee ?: 0.0) * slots.size)}")
        Text("Balance: ${coins(user?.totalCoins ?: 0.0)}")
        // The button is enabled only when there is at least one slot and every slot has a
        // non-blank name.
        Button(
            {
                // The names are trimmed and passed in slot order. onConfirm runs before the pop,
                // which returns to the MatchDetail destination and keeps it on the stack.
                onConfirm(matchId, slots, names.map { it.trim() })
                navController.popBackStack(Screen.MatchDetail.route, inclusive = false)
            },
            Modifier.fillMaxWidth().padding(top = 4.dp),
            enabled = slots.isNotEmpty() && names.all { it.isNotBlank() }
        ) { Text("Confirm & Join") }
    }
}
