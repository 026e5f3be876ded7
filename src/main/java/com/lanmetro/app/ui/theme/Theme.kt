/*
 * The app's dark theme with its orange accent, and the colours of the auth screens.
 */
package com.lanmetro.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val orange600 = Color(0xFFEA580C)
val AuthBg = Color(0xFF0F0F14)
val AuthOrange = Color(0xFFFB923C)

@Composable
fun Winx7Theme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = orange600,
            onPrimary = Color.White,
            secondary = AuthOrange,
            background = AuthBg,
            surface = Color(0xFF1A1A22),
            surfaceVariant = Color(0xFF262632),
        ),
        content = content
    )
}
