package com.evvetro.pos.ui.settings

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.ReceiptPreferences
import com.evvetro.pos.data.repository.SettingsRepository
import com.evvetro.pos.data.repository.SettingsSaveResult

private suspend fun saveReceiptPreferences(repository: SettingsRepository, session: AuthSession, context: Context, savedReceipt: MutableState<ReceiptPreferences>, receiptChangedRemotely: MutableState<Boolean>, receipt: MutableState<ReceiptPreferences>, error: MutableState<String>, receiptBusy: MutableState<Boolean>) {
    // Fetched just before saving to detect changes made since the preferences were loaded.
    val remoteReceipt = repository.receiptPreferences(session.businessId)
    // On a mismatch the local edits are left unsaved and only the conflict flag is set.
    if (remoteReceipt != savedReceipt.value) {
        receiptChangedRemotely.value = true
    } else {
        val result = repository.saveReceiptPreferences(session.businessId, receipt.value)
        when (result) {
            SettingsSaveResult.Success -> {
                reloadReceipt(repository, session, savedReceipt, receipt, receiptChangedRemotely)
                Toast.makeText(context, "Receipt preferences saved", Toast.LENGTH_SHORT).show()
            }
            is SettingsSaveResult.Error -> error.value = result.message
        }
    }
    // Cleared on every path, the conflict path included.
    receiptBusy.value = false
}
