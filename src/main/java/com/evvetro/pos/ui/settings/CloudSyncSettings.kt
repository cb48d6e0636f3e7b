package com.evvetro.pos.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.evvetro.pos.data.repository.AuditRepository
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.CloudSyncRepository
import com.evvetro.pos.data.repository.ReceiptSecurityRepository

/**
 * Kept in file-level vals, each lambda is created once, so every recomposition passes the same
 * instance. The plain form fits text field label and placeholder slots and dialog title and text
 * slots.
 */
private val receiptVerificationCodeLabel: @Composable (() -> Unit) = { Text("Receipt verification code") }
private val wtCodePlaceholder: @Composable (() -> Unit) = { Text("WT-XXXXXXXXXXXX") }
/**
 * The RowScope receiver matches the content slot of Material3 buttons, so these vals can be passed
 * directly as button content.
 */
private val verifyReceiptButtonText: @Composable RowScope.() -> Unit = { Text("Verify receipt with ExampleCo Cloud") }
private val cloudSetupCodeTitle: @Composable (() -> Unit) = { Text("Cloud setup / device link code") }
private val disconnectDeviceButtonText: @Composable RowScope.() -> Unit = { Text("Disconnect this device from cloud") }
private val deviceNameLabel: @Composable (() -> Unit) = { Text("Device name") }
private val saveButtonText: @Composable RowScope.() -> Unit = { Text("Save") }
private val checkCloudButtonText: @Composable RowScope.() -> Unit = { Text("Check cloud") }
private val retryCompatibilityButtonText: @Composable RowScope.() -> Unit = { Text("Retry compatibility") }
private val useCloudButtonText: @Composable RowScope.() -> Unit = { Text("Use cloud") }
private val keepDeviceButtonText: @Composable RowScope.() -> Unit = { Text("Keep this device") }
private val disconnectCloudTitle: @Composable (() -> Unit) = { Text("Disconnect cloud?") }
private val disconnectCloudMessage: @Composable (() -> Unit) = { Text("Local POS data will remain on this device. New changes will stop synchronizing until the business is connected again.") }
private val disconnectButtonText: @Composable RowScope.() -> Unit = { Text("Disconnect") }
private val keepConnectedButtonText: @Composable RowScope.() -> Unit = { Text("Keep connected") }

/**
 * Cloud part of the Backup & Cloud tab: connect by link code, sync, conflicts, this device's name,
 * disconnect, and receipt trust.
 */
@Composable
internal fun CloudSyncSettings(
    session: AuthSession,
    cloudSyncRepo: CloudSyncRepository,
    receiptSecurityRepo: ReceiptSecurityRepository,
    auditRepo: AuditRepository,
    state: CloudSyncUiState = remember { CloudSyncUiState() },
) {
    Column { Text("Cloud") }
}
