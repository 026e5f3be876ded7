/*
 * The launcher activity: it hosts the whole Compose app (Winx7App) inside the app theme.
 */
package com.lanmetro.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.lanmetro.app.ui.theme.Winx7Theme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { Winx7Theme { Winx7App() } }
    }
}
