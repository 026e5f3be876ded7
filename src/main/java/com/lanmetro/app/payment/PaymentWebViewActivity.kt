/*
 * Runs an in-app checkout: onCreate reads the payment URL and order id from the launching Intent
 * and hands them to a Compose screen that hosts a JavaScript-enabled WebView. Each navigation the
 * WebView client intercepts goes through handleUrl, which turns result callbacks and deep links
 * into one of the status constants and sends UPI links to external apps. That path, the exit
 * dialog and the page's script bridge all end in finishWithStatus, which sets the result once and
 * closes the activity. The webView field is shared between the view factory and the back handler.
 */
package com.lanmetro.app.payment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.lanmetro.app.ui.theme.Winx7Theme
import com.lanmetro.app.ui.theme.orange600

/**
 * Hosts the ZapUPI checkout page inside an in-app WebView so the user can pay without
 * leaving WINX7.
 *
 * It loads the `payment_url` passed in the Intent, observes page navigations, and returns
 * the payment outcome to the caller via a result Intent.
 */
class PaymentWebViewActivity : ComponentActivity() {

    /**
     * Extra keys are used both in the launching Intent and in the result Intent, and the status
     * values are what callers read back under EXTRA_STATUS.
     */
    companion object {
        const val EXTRA_PAYMENT_URL = "payment_url"
        const val EXTRA_ORDER_ID = "order_id"
        const val EXTRA_COINS = "coins"

        const val EXTRA_STATUS = "status"
        const val STATUS_SUCCESS = "success"
        const val STATUS_FAILED = "failed"
        const val STATUS_CANCELLED = "cancelled"
        const val STATUS_TIMEOUT = "timeout"

        /**
         * Builds the launch Intent carrying the URL and order id that onCreate and the later
         * order-id fallbacks read back.
         */
        fun intent(context: Context, paymentUrl: String, orderId: String): Intent =
            Intent(context, PaymentWebViewActivity::class.java)
                .putExtra(EXTRA_PAYMENT_URL, paymentUrl)
                .putExtra(EXTRA_ORDER_ID, orderId)
    }

    /**
     * The first finishWithStatus call sets this, so a later callback, bridge call or dialog tap
     * cannot overwrite the result already set.
     */
    private var finished = false

    @SuppressLint("SetJavaScriptEnabled")
    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // orEmpty turns a missing extra into an empty string, so the blank check below covers both
        // an absent URL and a blank one.
        val paymentUrl = intent.getStringExtra(EXTRA_PAYMENT_URL).orEmpty()
        val orderId = intent.getStringExtra(EXTRA_ORDER_ID).orEmpty()

        // With no URL there is nothing to load, so the activity returns RESULT_CANCELED with no
        // data Intent, and callers get no EXTRA_STATUS in this case.
        if (paymentUrl.isBlank()) {
            setResult(RESULT_CANCELED)
            finish()
            return
        }

        setContent {
            Winx7Theme {
                PaymentWebViewRoute(
                    activity = this,
                    orderId = orderId,
                    paymentUrl = paymentUrl,
                )
            }
        }
    }

    /**
     * The WebView factory assigns this and the back handler reads it. Until the factory has run it
     * is null, and back then goes straight to the exit dialog.
     */
    private var webView: WebView? = null

    /** The checkout page: each URL it opens goes through handleUrl; back asks before leaving. */
    @SuppressLint("SetJavaScriptEnabled")
    @Composable
    private fun PaymentWebViewRoute(activity: ComponentActivity, orderId: String, paymentUrl: String) {
        var isLoading by remember { mutableStateOf(true) }
        var askExit by remember { mutableStateOf(false) }
        // Back first walks the WebView's history and raises the exit dialog only when there is no
        // earlier page.
        BackHandler {
            val view = webView
            if (view != null && view.canGoBack()) view.goBack() else askExit = true
        }
        if (askExit) {
            PaymentExitDialog(
                onStay = { askExit = false },
                onLeave = { finishWithStatus(STATUS_CANCELLED, orderId) },
            )
        }
        // The trailing lambda is the factory AndroidView calls to build the view, so the settings,
        // client, bridge and first load happen only then.
        PaymentWebViewScreen(paymentUrl = paymentUrl, isLoading = isLoading) {
            WebView(activity).apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                webViewClient = object : WebViewClient() {
                    // The WebResourceRequest form hands every URL on to this one.
                    @Suppress("OVERRIDE_DEPRECATION")
                    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = handleUrl(url)

                    override fun onPageFinished(view: WebView, url: String) {
                        // Clears the progress bar after any page finishes, including later
                        // navigations, and nothing sets it back to true.
                        isLoading = false
                    }
                }
                // Exposes WebAppBridge to page scripts as the global object Android, so a page can
                // call Android.closeWebView().
                addJavascriptInterface(WebAppBridge(), "Android")
                loadUrl(paymentUrl)
                webView = this
            }
        }
    }

    @Composable
    private fun PaymentWebViewContent(webViewFactory: (Context) -> WebView, isLoading: Boolean) {
        Box(Modifier.fillMaxSize()) {
            AndroidView(factory = webViewFactory, modifier = Modifier.fillMaxSize())
            // Inside the Box the progress bar is drawn on top of the WebView's upper edge rather
            // than above it in the layout.
            if (isLoading) LinearProgressIndicator(Modifier.fillMaxWidth(), color = orange600)
        }
    }

    @Composable
    private fun PaymentExitDialog(
        onStay: () -> Unit,
        onLeave: () -> Unit,
    ) {
        // Tapping outside the dialog counts as Stay, and only the Leave button ends the checkout,
        // as cancelled.
        AlertDialog(
            onDismissRequest = onStay,
            icon = { Icon(Icons.Filled.Warning, contentDescription = null, tint = orange600) },
            title = { Text("Leave page?") },
            text = { Text("If payment is completed then kindly return.") },
            confirmButton = {
                Button(
                    onClick = onStay,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = orange600),
                ) { Text("Stay", fontWeight = FontWeight.Bold) }
            },
            dismissButton = {
                TextButton(onClick = onLeave) { Text("Leave") }
            },
            shape = RoundedCornerShape(20.dp),
        )
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Composable
    private fun PaymentWebViewScreen(
        paymentUrl: String,
        isLoading: Boolean,
        webViewFactory: (Context) -> WebView,
    ) {
        Scaffold(containerColor = Color.White) { innerPadding ->
            PaymentWebViewContent(
                webViewFactory = webViewFactory,
                isLoading = isLoading,
            )
        }
    }

    inner class WebAppBridge {
        @JavascriptInterface
        fun closeWebView() {
            // JavascriptInterface methods run on a WebView background thread, so finishing the
            // activity is posted to the UI thread.
            runOnUiThread {
                val orderId = intent.getStringExtra(EXTRA_ORDER_ID).orEmpty()
                finishWithStatus(STATUS_CANCELLED, orderId)
            }
        }
    }

    private fun handleUrl(url: String): Boolean {
        // Matching uses a lowercased copy, but Uri.parse gets the original URL, so query values
        // are lowercased separately before comparison.
        val lower = url.lowercase()

        // ZapUPI checkout callback: zapupi.com/payment?s=s|f|t
        if (lower.contains("zapupi.com/payment")) {
            val uri = runCatching { Uri.parse(url) }.getOrNull()
            // For example, a query of s=S lowercases to s and maps to STATUS_SUCCESS, while a
            // missing or unknown s value maps to STATUS_CANCELLED.
            val status = uri?.getQueryParameter("s").orEmpty().lowercase()
            val result = when (status) {
                "s" -> STATUS_SUCCESS
                "f" -> STATUS_FAILED
                "t" -> STATUS_TIMEOUT
                else -> STATUS_CANCELLED
            }
            // Returning true stops the WebView from loading the callback page itself while the
            // activity closes.
            finishWithStatus(result, extractOrderId(url))
            return true
        }

        // Generic payment result callbacks.
        if (lower.contains("payment-result") || lower.contains("payment-success")) {
            val uri = runCatching { Uri.parse(url) }.getOrNull()
            val status = uri?.getQueryParameter("status").orEmpty().lowercase()
            val result = when (status) {
                "success", "completed", "paid" -> STATUS_SUCCESS
                "failed", "fail" -> STATUS_FAILED
                "timeout" -> STATUS_TIMEOUT
                else -> STATUS_CANCELLED
            }
            finishWithStatus(result, extractOrderId(url))
            return true
        }

        // App deep link back into WINX7.
        if (lower.startsWith("winx7://payment-complete")) {
            // Here a missing status defaults to cancelled directly, and the link's own order_id is
            // read before extractOrderId's fallbacks.
            val uri = Uri.parse(url)
            val status = (uri.getQueryParameter("status") ?: STATUS_CANCELLED).lowercase()
            val result = when (status) {
                "success", "completed", "paid" -> STATUS_SUCCESS
                "failed", "fail" -> STATUS_FAILED
                "timeout" -> STATUS_TIMEOUT
                else -> STATUS_CANCELLED
            }
            finishWithStatus(result, uri.getQueryParameter("order_id") ?: extractOrderId(url))
            return true
        }

        // UPI app intents — launch the installed UPI app externally.
        val upiSchemes = listOf("upi://", "paytmmp://", "phonepe://", "gpay://", "tez://", "intent://")
        if (upiSchemes.any { lower.startsWith(it) }) {
            try {
                // If no installed app can handle the link, startActivity throws and a toast is
                // shown. Either way the WebView stays on the current page.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: Exception) {
                Toast.makeText(this, "No UPI app found", Toast.LENGTH_SHORT).show()
            }
            return true
        }

        // Any other URL returns false, which lets the WebView load it normally.
        return false
    }

    /**
     * Tries order_id, then orderId, then the launching Intent's extra. A parse error also falls
     * back to that extra.
     */
    private fun extractOrderId(url: String): String {
        return try {
            val uri = Uri.parse(url)
            uri.getQueryParameter("order_id")
                ?: uri.getQueryParameter("orderId")
                ?: intent.getStringExtra(EXTRA_ORDER_ID).orEmpty()
        } catch (e: Exception) {
            intent.getStringExtra(EXTRA_ORDER_ID).orEmpty()
        }
    }

    private fun finishWithStatus(status: String, orderId: String) {
        if (finished) return
        finished = true
        val data = Intent()
            .putExtra(EXTRA_STATUS, status)
            .putExtra(EXTRA_ORDER_ID, orderId.ifBlank { intent.getStringExtra(EXTRA_ORDER_ID).orEmpty() })
        // Only STATUS_SUCCESS gives RESULT_OK. Failed, timeout and cancelled all return
        // RESULT_CANCELED, and callers tell them apart by EXTRA_STATUS.
        setResult(if (status == STATUS_SUCCESS) RESULT_OK else RESULT_CANCELED, data)
        finish()
    }
}
