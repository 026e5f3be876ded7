/*
 * Takes Asha through adding money on the checkout page and then withdrawing. payThroughCheckout
 * plays both sides of a payment: it catches the intent MainActivity starts for
 * PaymentWebViewActivity, runs that activity by itself, follows the checkout page's return link,
 * and hands the result back to MainActivity the way Android would.
 */
package com.lanmetro.app

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import com.lanmetro.app.payment.PaymentWebViewActivity
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import java.net.URL

class WalletTest : AppTest() {
    /** Pays through the checkout page: it follows the page's own "Return to app" link. */
    private fun payThroughCheckout(markPaid: Boolean) {
        tap("Pay Now")
        // Robolectric records started activities without running them, so the loop polls
        // MainActivity until the payment intent appears.
        var started: ShadowActivity.IntentForResult? = null
        compose.waitUntil(10_000) {
            scenario.onActivity { started = shadowOf(it).nextStartedActivityForResult }
            started?.intent?.component?.className == PaymentWebViewActivity::class.java.name
        }
        val intent = started!!.intent
        val orderId = intent.getStringExtra(PaymentWebViewActivity.EXTRA_ORDER_ID)!!
        if (markPaid) backend.orders.getValue(orderId).status = "paid"
        val page = ActivityScenario.launchActivityForResult<PaymentWebViewActivity>(intent)
        compose.waitForIdle()
        page.onActivity { activity ->
            val web = findWebView(activity.window.decorView)!!
            // The test fetches the checkout HTML itself from the URL the WebView was given.
            val html = URL(shadowOf(web).lastLoadedUrl).readText()
            // The first href on the page is the "Return to app" link. esc turned & into &amp;, and
            // this undoes it so the query reads status=paid&order_id=<id> again.
            val back = Regex("href=\"([^\"]+)\"").find(html)!!.groupValues[1].replace("&amp;", "&")
            shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, back)
        }
        // receiveResult delivers the checkout's result code and data to MainActivity, as if the
        // payment activity had returned.
        scenario.onActivity { shadowOf(it).receiveResult(intent, page.result.resultCode, page.result.resultData) }
    }

    @Test
    fun addMoneyCreditsOnlyPaidOrdersAndWithdrawKeepsToTheBalance() {
        launch("Asha")
        tap("Wallet")
        tap("Add Money")
        tap("100")
        // An order left pending comes back cancelled, so no coins are added; only the second
        // order, marked paid, is credited.
        payThroughCheckout(markPaid = false)
        waitFor("Payment not completed")
        payThroughCheckout(markPaid = true)
        waitFor("Payment successful, coins added")
        back()
        // The 100 is credited once. Withdrawing 500 is refused against it, while 40 goes through
        // and leaves 60.
        waitFor("100.00")
        tap("Withdraw")
        type("Amount", "500")
        type("UPI ID", "asha@upi")
        tap("Withdraw")
        waitFor("Insufficient balance")
        type("Amount", "40")
        tap("Withdraw")
        waitFor("Withdrawal requested")
        waitFor("60.00")
        tap("Transaction History")
        waitFor("Withdraw • pending")
        compose.onNodeWithText("Deposit • completed").assertExists()
    }
}

/**
 * Depth-first search that returns the first WebView in the view tree, or null; both payment tests
 * use it to reach the page's client.
 */
fun findWebView(view: View): WebView? = when (view) {
    is WebView -> view
    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
    else -> null
}
