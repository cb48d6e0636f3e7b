package com.evvetro.pos.ui.settings

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.evvetro.pos.data.repository.CurrencyDefinition
import com.evvetro.pos.data.repository.SettingsRepository
import com.evvetro.pos.data.repository.SettingsSaveResult

/** Deletes the selected custom currency and reports the result. */
private suspend fun deleteSelectedCustomCurrency(
    repository: SettingsRepository,
    businessId: String,
    selected: CurrencyDefinition,
    context: Context,
    error: MutableState<String?>,
    saving: MutableState<Boolean>,
) {
    // Only a failure writes the error state; a success leaves any earlier message in place.
    when (val result = repository.deleteCustomCurrency(businessId, selected.code)) {
        SettingsSaveResult.Success -> Toast.makeText(context, "Custom currency deleted", Toast.LENGTH_SHORT).show()
        is SettingsSaveResult.Error -> error.value = result.message
    }
    // Reset after either outcome, so a failed delete also ends the saving state.
    saving.value = false
}
