package com.evvetro.pos.ui.settings

import android.content.Context

import androidx.compose.runtime.MutableState

import com.evvetro.pos.data.repository.SalesPagePreferences
import com.evvetro.pos.data.repository.SettingsRepository

/**
 * Sales & Page Customization — save button.
 */
private data class SalesPageCustomizationSaveAction(
    val repository: SettingsRepository,
    val businessId: String,
    val userId: String,
    val context: Context,
    val saving: MutableState<Boolean>,
    val error: MutableState<String?>,
    val preferences: MutableState<SalesPagePreferences>,
) : () -> Unit {
    /**
     * As a data class, two actions with equal fields compare equal, which a new lambda on each
     * recomposition would not.
     */
    override fun invoke() {
        salesPageCustomizationSettingsSave(repository, businessId, userId, context, saving, error, preferences)
    }
}
