/*
 * The support chat: the backend's chat page in a WebView, opened with the visitor's name, email
 * and phone filled in.
 */
package com.lanmetro.app.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.lanmetro.app.data.ApiClient

/**
 * start() puts the three visitor fields into extras. onCreate reads them back and turns them into
 * query parameters of the chat page.
 */
class SupportChatActivity : ComponentActivity() {
    companion object {
        const val EXTRA_NAME = "name"
        const val EXTRA_EMAIL = "email"
        const val EXTRA_PHONE = "phone"

        /**
         * FLAG_ACTIVITY_NEW_TASK lets this be called with a Context that is not an Activity, such
         * as the application context.
         */
        fun start(context: Context, name: String, email: String, phone: String) {
            context.startActivity(
                Intent(context, SupportChatActivity::class.java)
                    .putExtra(EXTRA_NAME, name)
                    .putExtra(EXTRA_EMAIL, email)
                    .putExtra(EXTRA_PHONE, phone)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The page address is the ApiClient base followed by "/support". appendQueryParameter
        // encodes each value. A missing extra becomes an empty parameter, so with no extras the
        // query is "name=&email=&phone=".
        val url = Uri.parse(ApiClient(this).base + "/support").buildUpon()
            .appendQueryParameter(EXTRA_NAME, intent.getStringExtra(EXTRA_NAME).orEmpty())
            .appendQueryParameter(EXTRA_EMAIL, intent.getStringExtra(EXTRA_EMAIL).orEmpty())
            .appendQueryParameter(EXTRA_PHONE, intent.getStringExtra(EXTRA_PHONE).orEmpty())
            .build().toString()
        setContent {
            AndroidView(
                factory = {
                    WebView(it).apply {
                        // JavaScript is turned on for the loaded page. The matching lint warning
                        // is suppressed on onCreate.
                        settings.javaScriptEnabled = true
                        // A plain WebViewClient keeps link navigation inside this WebView instead
                        // of handing the links to another app.
                        webViewClient = WebViewClient()
                        // The factory runs when the AndroidView is first composed, not on
                        // recomposition. The page therefore loads once each time the activity is
                        // created.
                        loadUrl(url)
                    }
                },
                modifier = Modifier.fillMaxSize()
            )
        }
    }
}
