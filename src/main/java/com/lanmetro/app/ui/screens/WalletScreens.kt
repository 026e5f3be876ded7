/*
 * Wallet screens: the balance with its actions, adding money through the payment page,
 * withdrawing to a UPI id, and the transaction history.
 */
package com.lanmetro.app.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanmetro.app.payment.PaymentWebViewActivity
import com.lanmetro.app.ui.components.coins
import com.lanmetro.app.ui.viewmodel.AppViewModel

@Composable
private fun WideButton(text: String, enabled: Boolean = true, onClick: () -> Unit) {
    // Full-width button; when enabled is false it ignores taps.
    Button(onClick, Modifier.fillMaxWidth(), enabled = enabled) { Text(text) }
}

@Composable
private fun AmountField(value: String, onChange: (String) -> Unit) {
    // Every edit keeps only digits and at most 7 of them, so the amount is a whole number up to
    // 9,999,999. Typing "12.5a" leaves "125", and pasting "123456789" leaves "1234567".
    OutlinedTextField(
        value, { onChange(it.filter { c -> c.isDigit() }.take(7)) }, Modifier.fillMaxWidth(),
        label = { Text("Amount") }, singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
    )
}

@Composable
fun WalletScreen(
    viewModel: AppViewModel,
    onNavigateToWithdraw: () -> Unit,
    onNavigateToAddMoney: () -> Unit,
    onNavigateToTransactionHistory: () -> Unit,
    onNavigateToSupport: () -> Unit
) {
    // Re-reads the user from the backend each time the wallet opens, so the balance reflects the
    // server rather than the last cached user.
    LaunchedEffect(Unit) { viewModel.refreshSession() }
    val user by viewModel.currentUser.collectAsState()
    // The wallet has no top bar of its own, so the column takes the status bar padding itself.
    ScrollColumn(Modifier.statusBarsPadding()) {
        SectionTitle("Wallet")
        Text("Balance")
        Text(coins(user?.totalCoins ?: 0.0), fontSize = 32.sp, fontWeight = FontWeight.Bold)
        WideButton("Add Money", onClick = onNavigateToAddMoney)
        WideButton("Withdraw", onClick = onNavigateToWithdraw)
        WideButton("Transaction History", onClick = onNavigateToTransactionHistory)
        WideButton("Support", onClick = onNavigateToSupport)
    }
}

/**
 * Add money flow: Pay Now asks the view model for an order. Its callback records the order id and
 * opens PaymentWebViewActivity for a result. When that activity returns, the order is checked with
 * the backend, which updates the balance and toast.
 */
@Composable
fun AddMoneyScreen(viewModel: AppViewModel, onBack: () -> Unit) {
    val context = LocalContext.current
    var amount by remember { mutableStateOf("") }
    var lastOrderId by remember { mutableStateOf("") }
    var status by remember { mutableStateOf<String?>(null) }
    // The backend decides whether the order was paid; the view model toasts the outcome.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data
        // Prefers the order id the activity returned. It falls back to the one saved when the
        // order was created, so an order is still checked when the activity comes back with no
        // data, e.g. after pressing back.
        val orderId = data?.getStringExtra(PaymentWebViewActivity.EXTRA_ORDER_ID).orEmpty().ifBlank { lastOrderId }
        // The shown status is what the activity reported, or STATUS_CANCELLED when it returned no
        // status; the balance comes only from checkPayment.
        status = data?.getStringExtra(PaymentWebViewActivity.EXTRA_STATUS) ?: PaymentWebViewActivity.STATUS_CANCELLED
        if (orderId.isNotBlank()) viewModel.checkPayment(orderId)
    }
    val value = amount.toDoubleOrNull() ?: 0.0
    SubScreen("Add Money", onBack) {
        AmountField(amount) { amount = it }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Quick picks set the text directly; they are plain digit strings, so they match what
            // AmountField would allow.
            listOf("100", "200", "500").forEach { OutlinedButton({ amount = it }) { Text(it) } }
        }
        WideButton("Pay Now", value > 0) {
            // The callback runs only after the order was created. It is back on the main thread of
            // viewModelScope when it launches the activity.
            viewModel.createPaymentOrder(value) { order ->
                lastOrderId = order.orderId
                launcher.launch(PaymentWebViewActivity.intent(context, order.paymentUrl, order.orderId))
            }
        }
        // Nothing shows until the payment activity has returned once.
        status?.let { Text("Payment status: $it") }
    }
}

/**
 * Withdraw form: the button needs an amount above 0 and a non-blank UPI id.
 */
@Composable
fun WithdrawScreen(viewModel: AppViewModel, onBack: () -> Unit) {
    val user by viewModel.currentUser.collectAsState()
    var amount by remember { mutableStateOf("") }
    var upi by remember { mutableStateOf("") }
    val value = amount.toDoubleOrNull() ?: 0.0
    SubScreen("Withdraw", onBack) {
        Text("Balance: ${coins(user?.totalCoins ?: 0.0)}")
        AmountField(amount) { amount = it }
        OutlinedTextField(upi, { upi = it }, Modifier.fillMaxWidth(), label = { Text("UPI ID") }, singleLine = true)
        // The UPI id is trimmed before sending. onBack runs only after the backend answers
        // successfully; on failure the form stays and the error goes to the toast.
        WideButton("Withdraw", value > 0 && upi.isNotBlank()) { viewModel.withdraw(value, upi.trim()) { onBack() } }
    }
}

@Composable
fun TransactionHistoryScreen(viewModel: AppViewModel, onBack: () -> Unit) {
    // Loads the history once when the screen enters composition.
    LaunchedEffect(Unit) { viewModel.loadTransactions() }
    val list by viewModel.transactions.collectAsState()
    SubScreen("Transaction History", onBack) {
        list.forEach {
            // The title capitalises the first letter of type, so "deposit" with status "success"
            // gives "Deposit • success". The subtitle is trimmed so an empty note leaves just the
            // date.
            ItemCard(
                "${it.type.replaceFirstChar { c -> c.uppercase() }} • ${it.status}",
                "${it.note} ${it.createdAt}".trim(),
                coins(it.amount)
            )
        }
        EmptyLine(list.isEmpty(), "No transactions yet")
    }
}
