/*
 * Renders the sign-in form in two tabs and turns each button into one caller callback carrying the
 * typed values. It does no authentication itself: loading, error and infoMessage come back from
 * the caller, and loading disables the buttons that start work. The staff tab sends a business id
 * chosen from businesses, plus a username and password. It can also open a reset section that
 * sends a contact, or passes the same business id and username into emergency recovery. The owner
 * tab sends a trimmed email with the account password and PIN, or only email and PIN for the
 * offline path.
 */
package com.evvetro.pos.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.evvetro.pos.data.local.entity.BusinessEntity
import com.evvetro.pos.ui.components.EvveTroBrand

/**
 * Sign-in for a business on this device: staff with username and password, the owner/admin with
 * the business account and administrator PIN (online, or offline within its trusted grace), the
 * two password resets and the way into emergency administrator recovery.
 */
@Composable
fun LoginScreen(
    businesses: List<BusinessEntity>,
    suggestedUsername: String,
    loading: Boolean,
    error: String?,
    infoMessage: String?,
    onLogin: (String, String, String) -> Unit,
    onAdminLogin: (String, String, String) -> Unit,
    onRecoverWithAdminPin: (String, String) -> Unit,
    onRequestRecovery: (String) -> Unit,
    onChooseRecoveryChannel: (String) -> Unit,
    onContinueWithUsername: (String, String) -> Unit,
) {
    // Kept in saved state, so the selected tab survives recreation. False opens the staff tab
    // first.
    var ownerMode by rememberSaveable { mutableStateOf(false) }
    // Keyed on businesses, so a new list resets the choice to its first id. An empty list gives
    // "", which keeps the staff Sign in button disabled. With exactly one business this already
    // holds its id, so no menu is needed.
    var businessId by rememberSaveable(businesses) { mutableStateOf(businesses.firstOrNull()?.id.orEmpty()) }
    // Keyed on suggestedUsername: a new suggestion replaces whatever was typed.
    var username by rememberSaveable(suggestedUsername) { mutableStateOf(suggestedUsername) }
    // The password, account password and PIN use plain remember, so they are not written to saved
    // instance state and are empty again after recreation. Email and recoveryChannel use
    // rememberSaveable and are kept.
    var password by remember { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    var accountPassword by remember { mutableStateOf("") }
    var adminPin by remember { mutableStateOf("") }
    var recoveryChannel by rememberSaveable { mutableStateOf("") }
    var showStaffReset by rememberSaveable { mutableStateOf(false) }
    // Plain remember, so a recreation closes the menu.
    var businessMenuOpen by remember { mutableStateOf(false) }

    // The whole column scrolls and is padded for the status bar, navigation bar and keyboard, so
    // the lower fields stay reachable while typing.
    Column(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).statusBarsPadding().navigationBarsPadding().imePadding()
            .verticalScroll(rememberScrollState()).padding(22.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        EvveTroBrand(subtitle = "Sign in")
        // Index 0 is Staff and 1 is Owner / admin. Both tabs only flip ownerMode, which alone
        // decides which branch below is drawn; values typed in the other tab are kept.
        TabRow(selectedTabIndex = if (ownerMode) 1 else 0) {
            Tab(selected = !ownerMode, onClick = { ownerMode = false }, text = { Text("Staff") })
            Tab(selected = ownerMode, onClick = { ownerMode = true }, text = { Text("Owner / admin") })
        }
        // Info and error can show together, info first.
        infoMessage?.let { AuthMessage(it, error = false) }
        error?.let { AuthMessage(it, error = true) }
        if (!ownerMode) {
            when {
                // No business leaves businessId blank, so sign-in and emergency recovery stay
                // disabled. One business is shown as fixed text. Two or more get a dropdown.
                businesses.isEmpty() -> Text("No active business is available on this device.", color = MaterialTheme.colorScheme.error)
                businesses.size == 1 -> Text(businesses.first().name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                else -> Box {
                    OutlinedButton(onClick = { businessMenuOpen = true }, modifier = Modifier.fillMaxWidth()) {
                        // Shows "Choose business" when businessId matches none of the listed ids.
                        Text(businesses.firstOrNull { it.id == businessId }?.name ?: "Choose business")
                    }
                    DropdownMenu(expanded = businessMenuOpen, onDismissRequest = { businessMenuOpen = false }) {
                        businesses.forEach { business ->
                            DropdownMenuItem(text = { Text(business.name) }, onClick = {
                                businessId = business.id
                                businessMenuOpen = false
                            })
                        }
                    }
                }
            }
            // Input is capped by keeping the first 64 characters of each change; the password
            // field below keeps 128.
            AuthTextField("Username", username) { username = it.take(64) }
            AuthTextField("Password", password, KeyboardType.Password, secret = true) { password = it.take(128) }
            // Only a chosen business is required here. A blank username or password is still sent,
            // and any check of it is left to onLogin.
            Button(
                onClick = { onLogin(businessId, username, password) },
                enabled = !loading && businessId.isNotBlank(),
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
            ) { Text(if (loading) "Signing in…" else "Sign in") }
            // Toggles the reset section open and closed; it is kept in saved state.
            TextButton(onClick = { showStaffReset = !showStaffReset }) { Text("Forgot staff password?") }
            if (showStaffReset) {
                AuthTextField("Verified staff email or phone", recoveryChannel, KeyboardType.Email) { recoveryChannel = it.take(128) }
                // Sends recoveryChannel untrimmed, and the button is enabled even when the field
                // is blank.
                OutlinedButton(onClick = { onChooseRecoveryChannel(recoveryChannel) }, enabled = !loading, modifier = Modifier.fillMaxWidth()) {
                    Text("Send reset instructions")
                }
                Text(
                    "The last or only administrator who cannot sign in can start emergency recovery with the username above.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                // Reuses the business and username entered above, so both must be non-blank before
                // this opens.
                TextButton(onClick = { onContinueWithUsername(businessId, username) }, enabled = !loading && businessId.isNotBlank() && username.isNotBlank()) {
                    Text("Emergency Administrator Recovery")
                }
            }
        } else {
            // The field keeps surrounding spaces; the email is trimmed only when it is sent.
            AuthTextField("Business account email", email, KeyboardType.Email) { email = it.take(128) }
            AuthTextField("Business account password", accountPassword, KeyboardType.Password, secret = true) { accountPassword = it.take(128) }
            // The number keyboard does not stop other characters. Only the length is capped, at
            // 12.
            AuthTextField("Administrator PIN", adminPin, KeyboardType.NumberPassword, secret = true) { adminPin = it.take(12) }
            Button(
                onClick = { onAdminLogin(email.trim(), accountPassword, adminPin) },
                enabled = !loading,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
            ) { Text(if (loading) "Signing in…" else "Sign in with business account") }
            // Sends no account password: only the trimmed email and the PIN.
            OutlinedButton(onClick = { onRecoverWithAdminPin(email.trim(), adminPin) }, enabled = !loading, modifier = Modifier.fillMaxWidth()) {
                Text("Sign in offline with administrator PIN")
            }
            TextButton(onClick = { onRequestRecovery(email.trim()) }, enabled = !loading) { Text("Forgot business account password?") }
        }
        // The progress bar sits at the bottom of the form while loading is set.
        if (loading) LinearProgressIndicator(Modifier.fillMaxWidth())
    }
}

/**
 * Notice banner of the access screens: error container for failures, primary container otherwise.
 */
@Composable
internal fun AuthMessage(text: String, error: Boolean) {
    // The container color and the text color are chosen as a pair from the same flag, so the text
    // keeps contrast in both styles.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = if (error) MaterialTheme.colorScheme.errorContainer else MaterialTheme.colorScheme.primaryContainer,
    ) {
        Text(
            text,
            Modifier.padding(14.dp),
            color = if (error) MaterialTheme.colorScheme.onErrorContainer else MaterialTheme.colorScheme.onPrimaryContainer,
        )
    }
}

/**
 * Single-line field of the access screens; a secret field hides what is typed.
 */
@Composable
internal fun AuthTextField(
    label: String,
    value: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    secret: Boolean = false,
    trailing: (@Composable () -> Unit)? = null,
    onValueChange: (String) -> Unit,
) {
    // The field is controlled: it shows value and passes each raw edit to onValueChange, so each
    // caller does its own capping or digit filtering. trailing carries the Show/Hide toggle on the
    // setup screen.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
        trailingIcon = trailing,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = true,
        shape = RoundedCornerShape(14.dp),
    )
}
