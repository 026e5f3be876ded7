/*
 * The pieces of the login and register forms: the framed container, the text field, the password
 * toggle, the main button with its spinner and the footer link.
 */
package com.lanmetro.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanmetro.app.ui.theme.AuthOrange
import com.lanmetro.app.ui.theme.Orange600

/**
 * title, heading and subheading are stacked in that fixed order above the caller's fields. content
 * runs in the same Column, so the fields get the same 12.dp spacing as the header texts.
 */
@Composable
fun AuthScreenContainer(
    title: String,
    heading: String,
    subheading: String,
    content: @Composable ColumnScope.() -> Unit
) {
    Column(
        Modifier.fillMaxWidth().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(title, color = Color.White.copy(alpha = 0.7f), fontSize = 16.sp)
        Text(heading, color = Color.White, fontSize = 32.sp, fontWeight = FontWeight.Bold)
        Text(subheading, color = Color.White.copy(alpha = 0.7f), fontSize = 14.sp)
        content()
    }
}

/**
 * placeholder is shown as the field's floating label, not as placeholder text. trailingIcon
 * defaults to null, which leaves no trailing slot.
 */
@Composable
fun AuthTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    leadingIcon: @Composable () -> Unit,
    trailingIcon: (@Composable () -> Unit)? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
    isPassword: Boolean = false,
    passwordVisible: Boolean = false
) {
    // When isPassword is true, the password keyboard is used whatever keyboardType says. The text
    // is masked unless passwordVisible is also true, so for a password field the caller controls
    // visibility by passing its toggle state here.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(placeholder) },
        leadingIcon = leadingIcon,
        trailingIcon = trailingIcon,
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = if (isPassword) KeyboardType.Password else keyboardType),
        visualTransformation = if (isPassword && !passwordVisible) PasswordVisualTransformation() else VisualTransformation.None,
        shape = RoundedCornerShape(14.dp),
        modifier = Modifier.fillMaxWidth()
    )
}

/**
 * show is the current visibility, and the icon offers the opposite action. When the password is
 * visible, it shows VisibilityOff with "Hide password". When hidden, it shows Visibility with
 * "Show password".
 */
@Composable
fun AuthShowPasswordToggle(show: Boolean, onToggle: () -> Unit) {
    IconButton(onClick = onToggle) {
        Icon(
            if (show) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
            contentDescription = if (show) "Hide password" else "Show password"
        )
    }
}

/**
 * The button stays disabled while isLoading, even when enabled is true, so repeated taps cannot
 * start a second request while one is running.
 */
@Composable
fun AuthPrimaryButton(text: String, onClick: () -> Unit, enabled: Boolean, isLoading: Boolean) {
    Button(
        onClick = onClick,
        enabled = enabled && !isLoading,
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Orange600, contentColor = Color.White),
        modifier = Modifier.fillMaxWidth().height(52.dp)
    ) {
        // The 22.dp spinner replaces the label inside the fixed 52.dp height, so the button does
        // not change size while loading.
        if (isLoading) CircularProgressIndicator(Modifier.size(22.dp), color = Color.White, strokeWidth = 2.dp)
        else Text(text, fontWeight = FontWeight.Bold, fontSize = 16.sp)
    }
}

/**
 * Only the action text is clickable. The prompt gets a trailing space so the two texts read as one
 * sentence.
 */
@Composable
fun AuthFooterLink(prompt: String, action: String, onActionClick: () -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
        Text("$prompt ", color = Color.White.copy(alpha = 0.7f), fontSize = 14.sp)
        Text(
            action,
            color = AuthOrange,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.clickable(onClick = onActionClick)
        )
    }
}
