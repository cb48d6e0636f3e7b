/*
 * Drives an emergency password reset for an administrator account through four steps held in
 * Compose state. It loads or creates a recovery request, shows that request's signed challenge for
 * copying, obtains an authorization grant online or from a pasted signed code, and then sets a
 * temporary password. Which sections appear depends only on whether request and authorization are
 * null, so clearing either one moves the screen back a step. Each repository action runs in a
 * coroutine from the screen's scope, and all of them share one busy flag that disables their
 * buttons while one runs. Helpers receive the raw state holders and write results into them, while
 * thrown errors surface through the error card.
 */
package com.evvetro.pos.ui.auth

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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.LaunchedEffect
import com.evvetro.pos.data.repository.EmergencyRecoveryRepository
import com.evvetro.pos.data.repository.RecoveryAuthorization
import com.evvetro.pos.data.repository.RecoveryRequestState
import java.time.Instant
import kotlinx.coroutines.launch

/**
 * businessId and username pick the account whose request is loaded and reset. onBackToLogin is the
 * only way off this screen, and cancelling calls it with a null notice.
 */
@Composable
fun AdministratorRecoveryScreen(
    businessId: String,
    username: String,
    repository: EmergencyRecoveryRepository,
    onBackToLogin: (notice: String?) -> Unit,
) {
    // Coroutines launched from this scope are cancelled when the composable leaves composition, so
    // an action still running when the screen closes does not finish here.
    val scope = rememberCoroutineScope()
    // Used only to place the signed request code on the system clipboard.
    val clipboardManager = LocalClipboardManager.current

    // The holders are handed to the recovery helpers, which write the outcome into them.
    val requestState = remember { mutableStateOf<RecoveryRequestState?>(null) }
    val authorizationState = remember { mutableStateOf<RecoveryAuthorization?>(null) }
    val infoState = remember { mutableStateOf<String?>(null) }
    val errorState = remember { mutableStateOf<String?>(null) }
    val busyState = remember { mutableStateOf(false) }
    val authorizationCodeState = remember { mutableStateOf("") }
    val temporaryPasswordState = remember { mutableStateOf("") }
    // These delegates read and write the same holders that are passed to the helpers, so a
    // helper's write recomposes the screen just like a local assignment.
    var request by requestState
    var authorization by authorizationState
    var infoMessage by infoState
    var errorMessage by errorState
    var busy by busyState
    var authorizationCode by authorizationCodeState
    var temporaryPassword by temporaryPasswordState
    // Not passed to any helper; only this composable reads or writes the confirmation text and the
    // show/hide toggle.
    var confirmPassword by remember { mutableStateOf("") }
    var passwordVisible by remember { mutableStateOf(false) }

    // Restarts when businessId or username changes, cancelling any earlier load. A null result
    // leaves the create button visible, while a non-null one goes straight to the request section.
    LaunchedEffect(businessId, username) {
        request = repository.activeRequest(
            businessId = businessId,
            username = username,
        )
    }

    // navigationBarsPadding and imePadding keep the bottom buttons above the system bar and above
    // the soft keyboard while a field is focused.
    Surface(
        modifier = Modifier
            .fillMaxSize()
            .navigationBarsPadding()
            .imePadding(),
        color = MaterialTheme.colorScheme.background,
    ) {
        // The column scrolls because the reset section can be taller than the screen, especially
        // with the keyboard open.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The weighted column takes the leftover width, so the pill on the right keeps its
            // natural size and a long title wraps instead of pushing the pill off.
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
                Column(Modifier.weight(1f)) {
                    Text(
                        "Emergency Administrator Recovery",
                        style = MaterialTheme.typography.headlineMedium,
                        fontWeight = FontWeight.ExtraBold,
                    )
                    Text(
                        "Restricted support path for the last/only administrator",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // A 999dp corner radius exceeds half the height of anything placed here, so the
                // shape renders as a full pill.
                Surface(
                    shape = RoundedCornerShape(999.dp),
                    color = MaterialTheme.colorScheme.errorContainer,
                ) {
                    restrictedLabel()
                }
            }

            RecoveryInfoCard(
                title = "Use normal password reset whenever another administrator can sign in",
                text =
                    "Settings → Users & Access → Reset Password is the normal route. " +
                        "This emergency flow never grants access to sales, reports, inventory, " +
                        "customers, backups, or general settings.",
            )

            RecoveryInfoCard(
                title = "Target administrator",
                text = "$username\nPasswords and PINs never leave this device. " +
                    "Authorization only grants a short-lived reset scope.",
            )

            // Shown only while no request exists: briefly before the initial load returns, when
            // that load finds none, or after "create new" clears it.
            if (request == null) {
                // Clearing both messages before launching means any card shown afterwards belongs
                // to this attempt only.
                Button(
                    onClick = {
                        busy = true
                        errorMessage = null
                        infoMessage = null
                        scope.launch {
                            // Any throwable from the helper is caught here. One with a null
                            // message leaves errorMessage null, so that failure shows no card at
                            // all.
                            runCatching {
                                createRecoveryRequest(repository, businessId, username, requestState, infoState, errorState, busyState)
                            }.onFailure { errorMessage = it.message }
                            // Reset after runCatching so the buttons re-enable also when the call
                            // throws.
                            busy = false
                        }
                    },
                    enabled = !busy,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp),
                ) {
                    // The spinner replaces the label while busy, which is also exactly when the
                    // button is disabled.
                    if (busy) {
                        CircularProgressIndicator(Modifier.height(22.dp))
                    } else {
                        Text("Create Recovery Request", fontWeight = FontWeight.Bold)
                    }
                }
            }

            // current is the request as of this composition. Every click handler below captures
            // it, so each acts on the request that was on screen when it was drawn.
            request?.let { current ->
                RecoverySection("Recovery request") {
                    Text("Request ID", fontWeight = FontWeight.Bold)
                    Text(current.requestId)
                    // Instant.toString prints ISO-8601 in UTC, so the expiry is not shown in the
                    // device's local time zone.
                    Text(
                        "Expires: ${Instant.ofEpochMilli(current.expiresAt)}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Text("Signed request code", fontWeight = FontWeight.Bold)
                    // The challenge is shown in full, so it can be read off the screen as well as
                    // copied.
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = MaterialTheme.colorScheme.surfaceVariant,
                    ) {
                        Text(
                            text = current.challenge,
                            modifier = Modifier.padding(12.dp),
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Copies the challenge string unchanged. The info message confirms the
                        // copy but does not clear an earlier error.
                        OutlinedButton(
                            onClick = {
                                clipboardManager.setText(AnnotatedString(current.challenge))
                                infoMessage = "Recovery request copied."
                            },
                        ) {
                            copyRequestButtonText()
                        }
                        // Clearing request hides every section below and brings back the create
                        // button. Authorization and the pasted code are cleared too, so a new
                        // request starts without the previous grant; the temporary password fields
                        // keep what was typed.
                        TextButton(
                            onClick = {
                                request = null
                                authorization = null
                                authorizationCode = ""
                            },
                        ) {
                            createNewButtonText()
                        }
                    }
                }

                // Authorization options are offered only until a grant has been obtained
                if (authorization == null) {
                    RecoverySection("Online authorization • Recommended") {
                        Text(
                            "Send this exact one-time request to ExampleCo Cloud Admin. " +
                                "Cloud never receives the temporary password.",
                        )
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            // Both online buttons need onlineAvailable as well as not busy. When
                            // onlineAvailable is false, only the offline path below can produce a
                            // grant.
                            Button(
                                enabled = !busy && current.onlineAvailable,
                                onClick = {
                                    busy = true
                                    errorMessage = null
                                    scope.launch {
                                        runCatching {
                                            // Only the info, error and busy holders are passed,
                                            // not authorizationState, so submitting alone cannot
                                            // reveal the reset section. The check button has to be
                                            // used afterwards.
                                            submitRecoveryRequestOnline(repository, current, infoState, errorState, busyState)
                                        }.onFailure { errorMessage = it.message }
                                        busy = false
                                    }
                                },
                            ) {
                                requestOnlineAuthorizationButtonText()
                            }
                            OutlinedButton(
                                enabled = !busy && current.onlineAvailable,
                                onClick = {
                                    busy = true
                                    errorMessage = null
                                    scope.launch {
                                        runCatching {
                                            // This online call is the one that receives
                                            // authorizationState. If the helper stores a grant
                                            // there, the authorization options disappear and the
                                            // reset section appears.
                                            checkRecoveryAuthorizationOnline(repository, current, authorizationState, infoState, errorState, busyState)
                                        }.onFailure { errorMessage = it.message }
                                        busy = false
                                    }
                                },
                            ) {
                                checkApprovalButtonText()
                            }
                        }
                        if (!current.onlineAvailable) {
                            Text(
                                "Cloud is not configured on this device. Use signed offline authorization below.",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }

                    RecoverySection("Offline authorization • Fallback") {
                        Text(
                            "Paste the signed WTREC-AUTH-2 authorization returned by the ExampleCo support tool. " +
                                "It is verified locally with the vendor public key.",
                        )
                        // The pasted text lives in authorizationCodeState, which is also handed to
                        // the offline helper.
                        OutlinedTextField(
                            value = authorizationCode,
                            onValueChange = { authorizationCode = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = signedAuthorizationText,
                            minLines = 3,
                        )
                        // Blank or whitespace-only input keeps the button disabled, so the offline
                        // helper never runs on an empty paste.
                        OutlinedButton(
                            enabled = !busy && authorizationCode.isNotBlank(),
                            onClick = {
                                busy = true
                                errorMessage = null
                                scope.launch {
                                    runCatching {
                                        // The offline path gets both the code holder and the
                                        // authorization holder, so it can set a grant the same way
                                        // the online check does.
                                        authorizeRecoveryOffline(repository, current, authorizationCodeState, authorizationState, infoState, errorState, busyState)
                                    }.onFailure { errorMessage = it.message }
                                    busy = false
                                }
                            },
                        ) {
                            verifyOfflineAuthorizationButtonText()
                        }
                    }
                }

                // Shown once a grant exists from either path. It stays until "create new" clears
                // authorization or the screen is left.
                authorization?.let { grant ->
                    RecoverySection("Reset administrator password") {
                        // ifBlank falls back to the ID when the name is empty or only whitespace.
                        // For example, a name of "  " with ID "T7" shows "Authorized by T7".
                        Text("Authorized by ${grant.technicianName.ifBlank { grant.technicianId }}")
                        Text(
                            "The temporary password stays on this device, expires after 24 hours, " +
                                "and must be changed at the next sign-in.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        // One transformation is shared by both fields, so the Show/Hide button
                        // reveals or masks the password and its confirmation together.
                        val visualTransformation = if (passwordVisible) {
                            VisualTransformation.None
                        } else {
                            PasswordVisualTransformation()
                        }
                        OutlinedTextField(
                            value = temporaryPassword,
                            onValueChange = { temporaryPassword = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = temporaryPasswordText,
                            visualTransformation = visualTransformation,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                            trailingIcon = {
                                TextButton(onClick = { passwordVisible = !passwordVisible }) {
                                    Text(if (passwordVisible) "Hide" else "Show")
                                }
                            },
                        )
                        OutlinedTextField(
                            value = confirmPassword,
                            onValueChange = { confirmPassword = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = confirmTemporaryPasswordText,
                            visualTransformation = visualTransformation,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                        )
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            // Puts the same generated value in both fields and turns visibility on
                            // so it can be read and noted. It runs synchronously on the click and
                            // does not check busy.
                            OutlinedButton(
                                onClick = {
                                    val generated = repository.generateTemporaryPassword()
                                    temporaryPassword = generated
                                    confirmPassword = generated
                                    passwordVisible = true
                                },
                            ) {
                                generateButtonText()
                            }
                            // The button enables only when both fields hold non-blank text.
                            // Matching is checked on click instead, so a mismatch produces a
                            // message rather than a greyed-out button.
                            Button(
                                enabled = !busy &&
                                    temporaryPassword.isNotBlank() &&
                                    confirmPassword.isNotBlank(),
                                onClick = {
                                    if (temporaryPassword != confirmPassword) {
                                        // The comparison is exact with no trimming, so "abc" and
                                        // "abc " do not match. return@Button leaves the click
                                        // handler before busy is set or any coroutine starts.
                                        errorMessage = "Temporary passwords do not match."
                                        return@Button
                                    }
                                    busy = true
                                    errorMessage = null
                                    scope.launch {
                                        // On success control leaves this screen with the
                                        // repository's notice for the login screen; on failure the
                                        // grant is kept so the reset can be retried.
                                        runCatching {
                                            // current and grant come from this composition's
                                            // snapshot rather than a fresh read of the state
                                            // holders.
                                            resetAdministratorPassword(repository, current, grant, onBackToLogin, temporaryPasswordState, errorState, busyState)
                                        }.onFailure { errorMessage = it.message }
                                        busy = false
                                    }
                                },
                            ) {
                                resetAdministratorPasswordButtonText()
                            }
                        }
                    }
                }
            }

            // Info and error are independent, so both cards can show at once, with info above
            // error.
            infoMessage?.let { RecoveryMessage(it, error = false) }
            errorMessage?.let { RecoveryMessage(it, error = true) }

            // Stays enabled even while busy, and it leaves with a null notice.
            OutlinedButton(
                onClick = { onBackToLogin(null) },
                modifier = Modifier.fillMaxWidth(),
            ) {
                cancelRecoveryButtonText()
            }
        }
    }
}

/**
 * Titled card used for each step of the flow; the content is stacked under the title with 10dp
 * spacing.
 */
@Composable
private fun RecoverySection(title: String, content: @Composable () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        tonalElevation = 1.dp,
    ) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            content()
        }
    }
}

/**
 * Bold title over muted body text on the surfaceVariant background, used for the static guidance
 * at the top of the screen.
 */
@Composable
private fun RecoveryInfoCard(title: String, text: String) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Column(Modifier.padding(16.dp)) {
            Text(title, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(5.dp))
            Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/**
 * Status card. error selects errorContainer and otherwise primaryContainer, so colour alone tells
 * failures apart from notices.
 */
@Composable
private fun RecoveryMessage(text: String, error: Boolean) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = if (error) {
            MaterialTheme.colorScheme.errorContainer
        } else {
            MaterialTheme.colorScheme.primaryContainer
        },
    ) {
        Text(text, modifier = Modifier.padding(14.dp))
    }
}
