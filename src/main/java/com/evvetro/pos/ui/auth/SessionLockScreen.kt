/*
 * Draws a full-screen lock card for a signed-in session and collects a password to unlock it. The
 * caller owns every outcome: it passes busy and errorMessage in, and gets either the typed
 * password through onUnlock or a sign-out request through onLogout. Only the password text is held
 * here; checking it and clearing the error are left to the caller.
 */
package com.evvetro.pos.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.evvetro.pos.data.repository.AuthSession

/**
 * Shows the session's business, display name, username and role above the password field, so the
 * user can see which account is locked.
 */
@Composable
fun SessionLockScreen(session: AuthSession, busy: Boolean, errorMessage: String?, onUnlock: (String) -> Unit, onLogout: () -> Unit) {
    // Keyed on userId, so a different session's user starts with an empty field instead of
    // inheriting text typed for the previous one.
    val password = remember(session.userId) { mutableStateOf("") }
    // imePadding lifts the centred card above the on-screen keyboard so the field and buttons stay
    // visible while typing.
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).statusBarsPadding().navigationBarsPadding().imePadding().padding(22.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
        Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(26.dp), tonalElevation = 3.dp) {
            Column(Modifier.padding(22.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("EvveTro POS locked", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.ExtraBold)
                Text(session.businessName, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.height(16.dp))
                Text(session.displayName, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                Text("@${session.username} • ${session.role}", color = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.height(18.dp))
                // Input is cut to its first 128 characters on every change, so a longer paste
                // keeps only that prefix.
                OutlinedTextField(password.value, { password.value = it.take(128) }, Modifier.fillMaxWidth(), label = { Text("Enter password") }, visualTransformation = PasswordVisualTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password), singleLine = true, shape = RoundedCornerShape(14.dp))
                // Rendered only while the caller supplies a message; a null message removes the
                // line entirely.
                if (errorMessage != null) Text(errorMessage, Modifier.fillMaxWidth().padding(top = 8.dp), color = MaterialTheme.colorScheme.error)
                Row(Modifier.fillMaxWidth().padding(top = 14.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    // Disabled while busy, so the user cannot sign out in the middle of a pending
                    // unlock check.
                    OutlinedButton(onClick = onLogout, modifier = Modifier.weight(1f), enabled = !busy, shape = RoundedCornerShape(14.dp)) { Text("Sign out") }
                    // The raw value is passed untrimmed, so "  pw " arrives with its spaces, while
                    // a whitespace-only entry leaves the button disabled.
                    Button(onClick = { onUnlock(password.value) }, modifier = Modifier.weight(1f), enabled = !busy && password.value.isNotBlank(), shape = RoundedCornerShape(14.dp)) { Text(if (busy) "Checking…" else "Unlock") }
                }
                Text("The session remains signed in while locked. Rotation does not end the session.", Modifier.padding(top = 12.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
