/*
 * Drives PaymentWebViewActivity on its own, with no MainActivity and no backend. It opens for
 * order ORD1, passes URLs to the WebView's client as if the page had navigated there, and reads
 * the result the activity finishes with. The tests check how each callback URL form maps to a
 * result code, a status and an order id, and that any other page stays loaded while Back asks
 * before leaving.
 */
package com.lanmetro.app

import android.app.Activity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lanmetro.app.payment.PaymentWebViewActivity
import com.lanmetro.app.payment.PaymentWebViewActivity.Companion.EXTRA_ORDER_ID
import com.lanmetro.app.payment.PaymentWebViewActivity.Companion.EXTRA_STATUS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class PaymentWebViewActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun open(): ActivityScenario<PaymentWebViewActivity> {
        // ORD1 is the fallback: each case below whose URL has no order id expects ORD1 back.
        val intent = PaymentWebViewActivity.intent(ApplicationProvider.getApplicationContext(), "http://127.0.0.1/pay/ORD1", "ORD1")
        // The activity is launched for a result so that page.result can be read; waitForIdle lets
        // the content build the WebView before findWebView searches the view tree.
        return ActivityScenario.launchActivityForResult<PaymentWebViewActivity>(intent).also { compose.waitForIdle() }
    }

    /** Follows [url] in the page and gives back (result code, status, order id). */
    private fun follow(url: String): Triple<Int, String?, String?> {
        val page = open()
        page.onActivity {
            val web = findWebView(it.window.decorView)!!
            // Calling shouldOverrideUrlLoading stands in for the page navigating to url; each URL
            // passed here is a callback expected to finish the activity.
            shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, url)
        }
        val data = page.result.resultData
        return Triple(page.result.resultCode, data.getStringExtra(EXTRA_STATUS), data.getStringExtra(EXTRA_ORDER_ID))
    }

    @Test
    fun eachCallbackFormGivesItsStatusAndOrderId() {
        val ok = Activity.RESULT_OK
        val no = Activity.RESULT_CANCELED
        // Only a success status gives RESULT_OK. The host match ignores case (ZapUPI), "paid"
        // counts as success, "pending" or no status gives cancelled, and an order_id or orderId in
        // the URL replaces ORD1; for example s=t with no id gives (RESULT_CANCELED, timeout,
        // ORD1).
        assertEquals(Triple(ok, "success", "Z9"), follow("https://zapupi.com/payment?s=s&order_id=Z9"))
        assertEquals(Triple(no, "failed", "ORD1"), follow("https://ZapUPI.com/payment?s=f"))
        assertEquals(Triple(no, "timeout", "ORD1"), follow("https://zapupi.com/payment?s=t"))
        assertEquals(Triple(ok, "success", "B2"), follow("http://127.0.0.1/payment-result?status=paid&orderId=B2"))
        assertEquals(Triple(no, "failed", "ORD1"), follow("http://127.0.0.1/payment-success?status=fail"))
        assertEquals(Triple(no, "cancelled", "ORD1"), follow("http://127.0.0.1/payment-result?status=pending"))
        assertEquals(Triple(no, "timeout", "C3"), follow("winx7://payment-complete?status=timeout&order_id=C3"))
        assertEquals(Triple(no, "cancelled", "ORD1"), follow("winx7://payment-complete"))
    }

    @Test
    fun otherPagesStayAndBackAsksBeforeLeavingAsCancelled() {
        val page = open()
        page.onActivity {
            val web = findWebView(it.window.decorView)!!
            // False means the WebView loads the page itself, so the activity keeps running.
            assertFalse(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "http://127.0.0.1/pay/ORD1/step2"))
            assertFalse(it.isFinishing)
            // Back goes through the dispatcher, where the activity shows the "Leave page?" dialog
            // instead of finishing.
            it.onBackPressedDispatcher.onBackPressed()
        }
        compose.onNodeWithText("Leave page?").assertExists()
        compose.onNodeWithText("Leave").performClick()
        // Leaving through the dialog reports the same cancelled status as a callback that has no
        // status.
        assertEquals(Activity.RESULT_CANCELED, page.result.resultCode)
        assertEquals("cancelled", page.result.resultData.getStringExtra(EXTRA_STATUS))
    }
}
