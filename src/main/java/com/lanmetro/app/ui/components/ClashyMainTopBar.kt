/*
 * Draws the main screen's top app bar: a title row with a logo, the player's name and a fixed
 * orange label, plus two trailing actions for support and the wallet. The caller passes in the
 * name, the coin total and both click callbacks. The bar keeps no state of its own and only
 * forwards taps to those callbacks.
 */
package com.lanmetro.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanmetro.app.ui.theme.orange600

@Composable
fun ClashyMainTopBar(
    username: String,
    totalCoins: Double,
    onSupport: () -> Unit,
    onWallet: () -> Unit
) {
    // Status-bar insets keep the bar clear of the system status bar. Using the surface colour for
    // the scrolled container too stops the bar from changing tint when content scrolls beneath it.
    TopAppBar(
        windowInsets = WindowInsets.statusBars,
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.surface,
            scrolledContainerColor = MaterialTheme.colorScheme.surface
        ),
        title = {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // App logo
                AppLogo(size = 38.dp)
                Spacer(Modifier.width(12.dp)) // small spacing between logo and text
                Column(
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.Top
                ) {
                    // A blank name, whether empty or whitespace only, falls back to "Player". A
                    // long name stays on one line and is cut off with an ellipsis.
                    Text(
                        text = if (username.isBlank()) "Player" else username,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // This label is fixed text and does not depend on any parameter.
                    Text(
                        text = "Winx7",
                        color = orange600,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        },
        actions = {
            IconButton(onClick = onSupport) {
                // The surrounding IconButton handles the tap, so onSupport fires anywhere in the
                // button's touch area.
                SupportButton()
            }
            Surface(
                onClick = onWallet,
                shape = RoundedCornerShape(24.dp),
                color = Color.Transparent,
                shadowElevation = 6.dp,
                modifier = Modifier.padding(end = 12.dp)
            ) {
                // The Surface itself is clickable, so a tap anywhere on the coin display calls
                // onWallet. The 12 dp end padding keeps it off the bar's edge.
                CoinsContent(totalCoins)
            }
        }
    )
}
