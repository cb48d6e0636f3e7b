package com.evvetro.pos.ui.settings

import androidx.compose.runtime.MutableState

import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.SettingsRepository

/** Settings tab outlined button click action. */
private data class SettingsTabSelectItemAction(
    val tab: SettingsTab,
    val repository: SettingsRepository,
    val session: AuthSession,
    val selectedTab: MutableState<SettingsTab>,
    val error: MutableState<String?>,
) : () -> Unit {
    /**
     * Same steps as the plain tab action, used for the outlined button variant.
     */
    override fun invoke() {
        selectedTab.value = tab
        // The section is keyed by business and user id, so switching users does not restore
        // another user's tab.
        repository.rememberSettingsSection(session.businessId, session.userId, tab.name)
        error.value = null
    }
}
