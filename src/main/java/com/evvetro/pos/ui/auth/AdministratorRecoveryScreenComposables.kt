/*
 * Supplies the administrator recovery screen's fixed texts as composable lambdas, each created
 * once at top level and shared by every caller.
 */
package com.evvetro.pos.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Takes no receiver, so it fits any plain composable slot; the padding leaves 12 dp on each side
 * and 7 dp above and below the bold text.
 */
internal val restrictedLabel: @Composable () -> Unit = {
    Text(
        text = "RESTRICTED • AUDITED",
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp),
        fontWeight = FontWeight.Bold
    )
}

/**
 * The RowScope receiver matches the content type of Material 3 buttons, so this and the other
 * button texts can be passed directly as button content.
 */
internal val copyRequestButtonText: @Composable RowScope.() -> Unit = {
    Text("Copy Request")
}

internal val createNewButtonText: @Composable RowScope.() -> Unit = {
    Text("Create New")
}

internal val requestOnlineAuthorizationButtonText: @Composable RowScope.() -> Unit = {
    Text("Request Online Authorization")
}

internal val checkApprovalButtonText: @Composable RowScope.() -> Unit = {
    Text("Check Approval")
}

/**
 * Without a receiver this fits slots such as a text field label, as do both password texts below.
 */
internal val signedAuthorizationText: @Composable () -> Unit = {
    Text("Signed authorization")
}

internal val verifyOfflineAuthorizationButtonText: @Composable RowScope.() -> Unit = {
    Text("Verify Offline Authorization")
}

internal val temporaryPasswordText: @Composable () -> Unit = {
    Text("Temporary password")
}

internal val confirmTemporaryPasswordText: @Composable () -> Unit = {
    Text("Confirm temporary password")
}

internal val generateButtonText: @Composable RowScope.() -> Unit = {
    Text("Generate")
}

internal val resetAdministratorPasswordButtonText: @Composable RowScope.() -> Unit = {
    Text("Reset Administrator Password")
}

internal val cancelRecoveryButtonText: @Composable RowScope.() -> Unit = {
    Text("Cancel Recovery")
}
