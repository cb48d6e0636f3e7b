package com.evvetro.pos.ui.settings

import androidx.compose.runtime.MutableState

import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.SettingsRepository

/** Settings tab click action. */
private data class SettingsTabSelectAction(
    val tab: SettingsTab,
    val repository: SettingsRepository,
    val session: AuthSession,
    val selectedTab: MutableState<SettingsTab>,
    val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        selectedTab.value = tab
        // Remembered per business and user, so each user keeps a separate last-opened section for
        // each business.
        repository.rememberSettingsSection(session.businessId, session.userId, tab.name)
        // Cleared so an error from the previous tab does not carry over to the new one.
        error.value = null
    }
}
