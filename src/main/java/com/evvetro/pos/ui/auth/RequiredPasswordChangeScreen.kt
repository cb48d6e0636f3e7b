/*
 * Collects a replacement password twice and passes it to onSubmit only when both entries are
 * equal. A mismatch is detected here and shown in place of the caller's error. The caller owns
 * busy and error and decides what happens after submit or cancel. All three state values are keyed
 * on session.userId, so a session for a different user starts with empty fields.
 */
package com.evvetro.pos.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.evvetro.pos.data.repository.AuthSession

/**
 * Shown after a sign-in with a temporary password: a new password, typed twice, replaces it. The
 * two entries are compared here; the password rules are checked by the repository.
 */
@Composable
fun RequiredPasswordChangeScreen(
    session: AuthSession,
    busy: Boolean,
    error: String?,
    onSubmit: (String) -> Unit,
    onCancel: () -> Unit,
) {
    // Plain remember keeps the typed passwords out of saved instance state. Keying on userId
    // clears them and the mismatch flag when another user's session arrives.
    var newPassword by remember(session.userId) { mutableStateOf("") }
    var confirmPassword by remember(session.userId) { mutableStateOf("") }
    var mismatch by remember(session.userId) { mutableStateOf(false) }
    Column(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).statusBarsPadding().navigationBarsPadding().imePadding().padding(22.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(26.dp), tonalElevation = 3.dp) {
            Column(Modifier.padding(22.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text("Change your password", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.ExtraBold)
                Text(
                    "${session.displayName} (@${session.username}) signed in to ${session.businessName} with a temporary password. Choose a new password to continue.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                AuthTextField("New password", newPassword, KeyboardType.Password, secret = true) {
                    newPassword = it.take(128)
                    // Any edit in either field clears the mismatch notice, so it stays only until
                    // the next keystroke.
                    mismatch = false
                }
                AuthTextField("Confirm new password", confirmPassword, KeyboardType.Password, secret = true) {
                    confirmPassword = it.take(128)
                    mismatch = false
                }
                (if (mismatch) "The passwords do not match." else error)?.let {
                    // Only one message shows: a local mismatch hides the caller's error until a
                    // field is edited.
                    Text(it, color = MaterialTheme.colorScheme.error)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    OutlinedButton(onClick = onCancel, modifier = Modifier.weight(1f), enabled = !busy, shape = RoundedCornerShape(14.dp)) {
                        Text("Back to sign in")
                    }
                    // The comparison is exact, so "abc" against "abc " is a mismatch, and an empty
                    // confirmation also mismatches. Only the new password must be non-blank to
                    // enable the button, and busy disables both buttons.
                    Button(
                        onClick = { if (newPassword != confirmPassword) mismatch = true else onSubmit(newPassword) },
                        modifier = Modifier.weight(1f),
                        enabled = !busy && newPassword.isNotBlank(),
                        shape = RoundedCornerShape(14.dp),
                    ) { Text(if (busy) "Saving…" else "Change password") }
                }
            }
        }
    }
}
