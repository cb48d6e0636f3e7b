package com.evvetro.pos.ui.settings

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.evvetro.pos.data.repository.GeneralPreferences
import com.evvetro.pos.data.repository.SettingsRepository
import com.evvetro.pos.data.repository.SettingsSaveResult

/** Save general settings and report result. */
private suspend fun saveGeneralPreferencesAndReport(
    repository: SettingsRepository,
    businessId: String,
    current: GeneralPreferences,
    context: Context,
    error: MutableState<String?>,
    saving: MutableState<Boolean>,
) {
    // Only a failure writes the error state; a success keeps whatever message was already there.
    when (val saveResult = repository.saveGeneralPreferences(businessId, current)) {
        SettingsSaveResult.Success -> Toast.makeText(context, "General settings saved", Toast.LENGTH_SHORT).show()
        is SettingsSaveResult.Error -> error.value = saveResult.message
    }
    // Cleared whether the save succeeded or failed, so the saving state always ends.
    saving.value = false
}
