/*
 * Shared pieces of the app's frame: the tab bar, the snackbar host and its helper, and the logo,
 * support and coin parts of the main top bar.
 */
package com.lanmetro.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.MonetizationOn
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanmetro.app.navigation.BottomNavItem
import com.lanmetro.app.ui.theme.orange600

/**
 * A tab counts as selected only when currentRoute equals its route exactly. A null route, or a
 * route with arguments such as "matches/3", highlights no tab.
 */
@Composable
fun ClashyBottomBar(currentRoute: String?, onNavigate: (String) -> Unit) {
    NavigationBar(containerColor = MaterialTheme.colorScheme.surface) {
        // A tap on the tab already shown does nothing, so the same destination is not pushed onto
        // the back stack again.
        BottomNavItem.entries.forEach { item ->
            NavigationBarItem(
                selected = currentRoute == item.route,
                onClick = { if (currentRoute != item.route) onNavigate(item.route) },
                icon = { Icon(item.icon, contentDescription = null) },
                label = { Text(item.label) },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = Color.White,
                    selectedTextColor = orange600,
                    indicatorColor = orange600,
                )
            )
        }
    }
}

/**
 * bottomOffset raises the snackbar by that much padding, for example to keep it above a bottom bar
 * the caller draws.
 */
@Composable
fun ClashySnackbarHost(hostState: SnackbarHostState, bottomOffset: Dp) {
    SnackbarHost(hostState, modifier = Modifier.padding(bottom = bottomOffset)) { data ->
        Snackbar(data, containerColor = Color(0xFF2A2A35), contentColor = Color.White)
    }
}

/**
 * Dismissing the current snackbar first makes the new message appear at once instead of waiting in
 * SnackbarHostState's queue. showSnackbar suspends until its own snackbar is dismissed or times
 * out, so this must run in a coroutine.
 */
suspend fun SnackbarHostState.showClashySnackbar(message: String) {
    currentSnackbarData?.dismiss()
    showSnackbar(message)
}

/**
 * The label's font size follows the circle's size. At 96.dp it is 96 / 2.6 ≈ 36.9 sp.
 */
@Composable
fun AppLogo(size: Dp) {
    Box(
        Modifier.size(size).background(orange600, CircleShape),
        contentAlignment = Alignment.Center
    ) {
        Text("W7", color = Color.White, fontWeight = FontWeight.Bold, fontSize = (size.value / 2.6f).sp)
    }
}

@Composable
fun SupportButton() {
    // This draws only the icon. Click handling and placement are left to the caller.
    Icon(Icons.AutoMirrored.Filled.Chat, contentDescription = "Support", tint = orange600)
}

/**
 * The balance sits in a rounded pill on surfaceVariant, with a yellow coin icon before the
 * formatted amount.
 */
@Composable
fun CoinsContent(totalCoins: Double) {
    Row(
        Modifier.background(MaterialTheme.colorScheme.surfaceVariant, CircleShape)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Filled.MonetizationOn, contentDescription = null, tint = Color(0xFFFACC15))
        Spacer(Modifier.width(6.dp))
        // coins() formats with String.format in the default locale. So 3.456 shows as "3.46", and
        // the decimal mark follows the device's locale.
        Text(coins(totalCoins), fontWeight = FontWeight.Bold)
    }
}

/** A coin amount as the app shows it everywhere. */
fun coins(amount: Double) = "%.2f".format(amount)
