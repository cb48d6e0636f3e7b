package com.evvetro.pos.ui.settings

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.BusinessProfileForm
import com.evvetro.pos.data.repository.SettingsRepository
import com.evvetro.pos.data.repository.SettingsSaveResult

/**
 * Sends the raw field values; the name is trimmed locally only after the save succeeds.
 */
private suspend fun saveBusinessProfile(repository: SettingsRepository, session: AuthSession, onBusinessNameChanged: (String) -> Unit, context: Context, businessName: MutableState<String>, phone: MutableState<String>, email: MutableState<String>, address: MutableState<String>, error: MutableState<String>, profileBusy: MutableState<Boolean>) {
    val result = repository.saveBusinessProfile(
        BusinessProfileForm(
            businessId = session.businessId,
            name = businessName.value,
            phone = phone.value,
            email = email.value,
            address = address.value,
        )
    )
    when (result) {
        SettingsSaveResult.Success -> {
            // Trimmed before the callback, so the callback receives the same name the field now
            // shows.
            businessName.value = businessName.value.trim()
            onBusinessNameChanged(businessName.value)
            Toast.makeText(context, "Business profile saved", Toast.LENGTH_SHORT).show()
        }
        is SettingsSaveResult.Error -> error.value = result.message
    }
    // Cleared after both success and error.
    profileBusy.value = false
}
