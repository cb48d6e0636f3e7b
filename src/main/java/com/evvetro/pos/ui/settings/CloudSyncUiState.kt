/*
 * Holds the Compose-observable state for the cloud sync settings UI: sync status and conflicts, a
 * code entry, busy and feedback flags, a device-name draft, and receipt-trust fields. The helper
 * functions in this package read and write these fields, and each write recomposes any reader.
 */
package com.evvetro.pos.ui.settings

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.evvetro.pos.data.repository.CloudSyncConflict
import com.evvetro.pos.data.repository.CloudSyncStatus
import com.evvetro.pos.data.repository.ReceiptTrustStatus

internal class CloudSyncUiState {
    /**
     * Null until something assigns a status, so readers must handle the unloaded case.
     */
    var status by mutableStateOf<CloudSyncStatus?>(null)
    var conflicts by mutableStateOf(emptyList<CloudSyncConflict>())
    var code by mutableStateOf("")
    var busy by mutableStateOf(false)
    var feedback by mutableStateOf<String?>(null)
    var showDisconnectConfirm by mutableStateOf(false)
    var deviceNameDraft by mutableStateOf("")
    var deviceNameInitialized by mutableStateOf(false)
    var receiptTrust by mutableStateOf<ReceiptTrustStatus?>(null)
    var receiptVerifyCode by mutableStateOf("")
    var receiptVerifyResult by mutableStateOf<String?>(null)
    var receiptTrustBusy by mutableStateOf(false)
}
