/*
 * The welcome screen and the register form (in the login style).
 */
package com.lanmetro.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Button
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.lanmetro.app.navigation.Screen
import com.lanmetro.app.ui.components.AppLogo
import com.lanmetro.app.ui.theme.AuthBg
import com.lanmetro.app.ui.theme.AuthOrange
import com.lanmetro.app.ui.theme.Orange600
import com.lanmetro.app.ui.viewmodel.AppViewModel

/**
 * Both buttons push a new route onto the back stack. Back from Login or Register therefore returns
 * to this screen.
 */
@Composable
fun WelcomeScreen(navController: NavHostController, authViewModel: AppViewModel) {
    Column(
        Modifier.fillMaxSize().background(AuthBg).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AppLogo(96.dp)
        Text("Winx7", color = Color.White, fontSize = 32.sp, fontWeight = FontWeight.Bold)
        Text("Play tournaments. Win coins.", color = Color.White)
        Button({ navController.navigate(Screen.Login.route) }) { Text("Login") }
        Button({ navController.navigate(Screen.Register.route) }) { Text("Create Account") }
    }
}

/**
 * The typed values live only in this composable. Only isLoading and errorMessage come from the
 * view model, and the values reach it only when Register is pressed.
 */
@Composable
fun RegisterScreen(
    viewModel: AppViewModel, onNavigateToLogin: () -> Unit,
    onNavigateToTerms: () -> Unit, onNavigateToPrivacy: () -> Unit
) {
    val isLoading by viewModel.isLoading.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    // Each field uses plain remember, so its text survives recomposition but not recreation of the
    // activity, for example on rotation.
    var name by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var showPassword by remember { mutableStateOf(false) }
    var referral by remember { mutableStateOf("") }

    Column(Modifier.fillMaxSize().background(AuthBg).verticalScroll(rememberScrollState())) {
        AuthScreenContainer("Welcome to,", "Register", "Join the tournaments.") {
            AuthTextField(name, { name = it }, "Full Name", { Icon(Icons.Default.Person, null) })
            // Only digits are kept, and at most 10 of them. Pasting "+1 555-010-9999" leaves
            // "1555010999". The length check on the button depends on this cap.
            AuthTextField(
                phone, { phone = it.filter { c -> c.isDigit() }.take(10) }, "Phone Number",
                { Icon(Icons.Default.Phone, null) }, keyboardType = KeyboardType.Number
            )
            AuthTextField(email, { email = it }, "Email", { Icon(Icons.Default.Email, null) })
            // showPassword drives both the toggle's icon and the field's masking. Each tap flips
            // it.
            AuthTextField(
                password, { password = it }, "Password", { Icon(Icons.Default.Lock, null) },
                trailingIcon = { AuthShowPasswordToggle(showPassword) { showPassword = !showPassword } },
                isPassword = true,
                passwordVisible = showPassword
            )
            // The referral field is optional. Left blank, it is sent as an empty string after
            // trimming.
            AuthTextField(referral, { referral = it }, "Referral Code (optional)", { Icon(Icons.Default.Person, null) })
            Text("By registering you agree to our", color = Color.White)
            // The two policy links only call the navigation callbacks. Registering does not depend
            // on opening them.
            Text("Terms & Conditions", Modifier.clickable(onClick = onNavigateToTerms), AuthOrange)
            Text("Privacy Policy", Modifier.clickable(onClick = onNavigateToPrivacy), AuthOrange)
            // The error line comes from the view model and stays until the view model changes it.
            // It sits directly above the button.
            errorMessage?.let { Text(it, color = Orange600, fontSize = 12.sp) }
            // The button is enabled only for a non-blank name, exactly 10 phone digits and a
            // password of at least 6 characters. Email and referral are not checked here. Name,
            // email and referral are trimmed before sending; the password is sent exactly as
            // typed.
            AuthPrimaryButton(
                "Register",
                { viewModel.register(name.trim(), phone, email.trim(), password, referral.trim()) },
                name.isNotBlank() && phone.length == 10 && password.length >= 6,
                isLoading
            )
            AuthFooterLink("Already have an account?", "Login", onNavigateToLogin)
        }
    }
}
