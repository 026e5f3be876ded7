/*
 * The full-screen gates shown before the app: maintenance (with Retry) and a required update.
 */
package com.lanmetro.app.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/**
 * A blank message falls back to a default line, and a blank window hides its line. Retry is the
 * only action offered, and what it re-checks is up to the caller.
 */
@Composable
fun MaintenanceScreen(message: String, window: String, onRetry: () -> Unit) {
    Gate("Under Maintenance") {
        Text(message.ifBlank { "We'll be back soon." })
        if (window.isNotBlank()) Text("Window: $window")
        Button(onClick = onRetry) { Text("Retry") }
    }
}

/**
 * The three text lines are shown only when not blank, except the version line, which is always
 * shown.
 */
@Composable
fun ForceUpdateScreen(
    minRequiredVersion: String, updateReleasedOn: String, updateChangelog: String, updateDownloadUrl: String
) {
    val context = LocalContext.current
    Gate("Update Required") {
        Text("Version $minRequiredVersion is required")
        if (updateReleasedOn.isNotBlank()) Text("Released on $updateReleasedOn")
        if (updateChangelog.isNotBlank()) Text(updateChangelog)
        // A tap with a blank download URL does nothing. Otherwise the URL is opened with
        // ACTION_VIEW in whatever app handles it.
        Button(onClick = {
            if (updateDownloadUrl.isNotBlank()) {
                // runCatching swallows the exception thrown when no app can open the link, so a
                // tap never crashes the gate.
                runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(updateDownloadUrl))) }
            }
        }) { Text("Update Now") }
    }
}

/**
 * Both gates share this frame: a full-size Surface whose title and content are centred vertically,
 * 12.dp apart.
 */
@Composable
private fun Gate(title: String, content: @Composable ColumnScope.() -> Unit) {
    Surface(Modifier.fillMaxSize()) {
        Column(
            Modifier.padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            SectionTitle(title)
            content()
        }
    }
}
