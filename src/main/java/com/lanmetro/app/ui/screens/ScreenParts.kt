/*
 * Small pieces that the screens share: the frame of the tab screens (under the main top bar), the
 * frame of the inner screens (a back bar), a card, a label and value row, the empty-list line, and
 * the arguments of the route that a screen was opened with.
 */
package com.lanmetro.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import com.lanmetro.app.ui.components.ClashyMainTopBar
import com.lanmetro.app.ui.theme.orange600
import com.lanmetro.app.ui.viewmodel.AppViewModel

/** A tab screen: the main top bar with the user's name and coins, then a scrolling column. */
@Composable
fun TabScreen(
    viewModel: AppViewModel,
    onSupport: () -> Unit,
    onWallet: () -> Unit,
    content: @Composable ColumnScope.() -> Unit
) {
    val user by viewModel.currentUser.collectAsState()
    Column(Modifier.fillMaxSize()) {
        ClashyMainTopBar(user?.username.orEmpty(), user?.totalCoins ?: 0.0, onSupport, onWallet)
        ScrollColumn(content = content)
    }
}

/** An inner screen: a back bar with its title, then a scrolling column. */
@Composable
fun SubScreen(title: String, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxSize().statusBarsPadding()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
            }
            Text(title, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }
        ScrollColumn(content = content)
    }
}

/** The padded, scrolling column under a screen's top bar (or, given a modifier, its own top). */
@Composable
fun ScrollColumn(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        content = content
    )
}

/** A card with a bold title and a line under it; clickable when [onClick] is given. */
@Composable
fun ItemCard(title: String, subtitle: String = "", trailing: String = "", onClick: (() -> Unit)? = null) {
    Card(
        Modifier.fillMaxWidth().then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
    ) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(title, fontWeight = FontWeight.Bold, fontSize = 15.sp)
                if (subtitle.isNotBlank()) {
                    Text(subtitle, fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            if (trailing.isNotBlank()) Text(trailing, fontWeight = FontWeight.Bold, color = orange600)
        }
    }
}

@Composable
fun InfoRow(icon: ImageVector, label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, contentDescription = null, tint = orange600, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(label, fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.weight(1f))
        Text(value, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** The argument [name] of the route that this screen belongs to; "" when it has none. */
@Composable
fun routeArgument(name: String): String =
    (LocalViewModelStoreOwner.current as? NavBackStackEntry)?.arguments?.getString(name).orEmpty()

/** The line that an empty list shows. */
@Composable
fun EmptyLine(isEmpty: Boolean, text: String) {
    if (isEmpty) Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant)
}
