/*
 * Renders the body of a match detail card: four label and value rows for game, mode, map and
 * slots, then a fill bar and a line of spots-left text. The caller supplies the fill fraction and
 * the remaining slot count, and this class only lays them out. It implements a composable
 * ColumnScope lambda type, so an instance can be passed wherever such a content lambda is taken.
 */
package com.lanmetro.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanmetro.app.data.model.Match

// Card content with the match's game, mode, map, slot count and fill progress.
internal class MatchDetailStatsContent(
    private val match: Match,
    private val progress: Float,
    private val slotsLeft: Int,
) : @Composable (ColumnScope) -> Unit {
    /**
     * Builds its own padded Column instead of adding children straight into the receiving scope.
     */
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        Column(modifier = Modifier.padding(14.dp)) {
            InfoRow(Icons.Filled.SportsEsports, "Game", match.gameName)
            InfoRow(Icons.Filled.People, "Mode", match.matchMode)
            // An empty map type shows "TBD"; a string of only spaces is not empty and is shown as
            // is.
            InfoRow(Icons.Filled.Map, "Map", match.mapType.ifEmpty { "TBD" })
            // Reads both counts from the match, e.g. 7 joined of 10 gives "7/10", independent of
            // the slotsLeft value passed in.
            InfoRow(Icons.Filled.Groups, "Slots", "${match.joinedPlayers}/${match.totalPlayers}")
            // Progress is handed over as a lambda and drawn as given, with no clamping here; clip
            // follows height so the 6dp bar gets 3dp rounded ends.
            LinearProgressIndicator(
                progress = { progress },
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp).height(6.dp)
                    .clip(RoundedCornerShape(3.dp)),
                color = Color(0xFF84CC16),
            )
            // Any slotsLeft of zero or below reads "Match full"; e.g. 3 gives "3 spots left".
            Text(
                if (slotsLeft > 0) "$slotsLeft spots left" else "Match full",
                fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(top = 4.dp),
            )
        }
    }
}
