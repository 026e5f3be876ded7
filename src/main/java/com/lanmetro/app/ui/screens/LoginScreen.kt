/*
 * Renders the login form as a Compose screen backed by AppViewModel. Loading and error state are
 * read from the view model's flows, while the typed phone, password and visibility flag are held
 * locally. The Login button passes both fields to viewModel.login. It is enabled only once the
 * phone has exactly ten digits and the password is non-empty. Forgot Password opens the support
 * chat, and Sign Up hands navigation to the caller's callback.
 */
package com.lanmetro.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanmetro.app.ui.SupportChatActivity
import com.lanmetro.app.ui.theme.AuthBg
import com.lanmetro.app.ui.theme.AuthOrange
import com.lanmetro.app.ui.theme.Orange600
import com.lanmetro.app.ui.viewmodel.AppViewModel

@Composable
fun LoginScreen(
    viewModel: AppViewModel,
    onNavigateToRegister: () -> Unit
) {
    // collectAsState recomposes the screen on every emission, so the button spinner and error text
    // follow the view model without extra wiring.
    val isLoading by viewModel.isLoading.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    val context = LocalContext.current

    // remember keeps the typed values across recompositions but drops them when the screen leaves
    // the composition.
    var loginPhone by remember { mutableStateOf("") }
    var loginPassword by remember { mutableStateOf("") }
    var loginPasswordVisible by remember { mutableStateOf(false) }

    // verticalScroll together with imePadding keeps the lower fields and the button reachable when
    // the soft keyboard covers part of the screen.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AuthBg)
            .verticalScroll(rememberScrollState())
            .imePadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        AuthScreenContainer(
            title = "Welcome to,",
            heading = "Login",
            subheading = "Sign in to keep your tournaments rolling."
        ) {
            // For example, pasting "98-7654 32101" keeps the eleven digits "98765432101" and the
            // take(10) cuts them to "9876543210".
            AuthTextField(
                value = loginPhone,
                // Digits only, at most 10
                onValueChange = { loginPhone = it.filter { c -> c.isDigit() }.take(10) },
                placeholder = "Phone Number",
                leadingIcon = { Icon(Icons.Default.Phone, contentDescription = null) },
                keyboardType = KeyboardType.Number
            )

            // The password is kept exactly as typed, with no filtering. The trailing toggle flips
            // loginPasswordVisible, which feeds passwordVisible to switch masking.
            AuthTextField(
                value = loginPassword,
                onValueChange = { loginPassword = it },
                placeholder = "Password",
                leadingIcon = { Icon(Icons.Default.Lock, contentDescription = null) },
                trailingIcon = {
                    AuthShowPasswordToggle(
                        show = loginPasswordVisible,
                        onToggle = { loginPasswordVisible = !loginPasswordVisible }
                    )
                },
                isPassword = true,
                passwordVisible = loginPasswordVisible
            )

            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // Password recovery goes through the support chat as a guest
                Text(
                    text = "Forgot Password?",
                    color = AuthOrange,
                    fontSize = 13.sp,
                    modifier = Modifier.clickable {
                        // The context is the one captured from LocalContext during composition.
                        SupportChatActivity.start(context, "Guest", "", "")
                    }
                )
            }

            // The error is shown only while the view model holds a non-null message. Editing the
            // fields here does not clear it.
            errorMessage?.let {
                Text(
                    text = it,
                    color = Orange600,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(top = 8.dp)
                )
            }

            // Because input is capped at ten digits, length == 10 means a complete number. A
            // nine-digit "987654321" keeps the button disabled. Values are sent untrimmed.
            AuthPrimaryButton(
                text = "Login",
                onClick = { viewModel.login(loginPhone, loginPassword) },
                enabled = loginPhone.length == 10 && loginPassword.isNotEmpty(),
                isLoading = isLoading
            )

            // Navigation to registration is left entirely to the caller.
            AuthFooterLink(
                prompt = "Don't have an account?",
                action = "Sign Up",
                onActionClick = onNavigateToRegister
            )
        }
    }
}
