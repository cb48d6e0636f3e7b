package com.evvetro.pos.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.SettingsRepository

/** Renders one settings tab button; the selected tab is filled, the others outlined. */
class SettingsTabItem(
    private val items: List<Any?>,
    private val selectedTabDelegate: MutableState<SettingsTab>,
    private val repository: SettingsRepository,
    private val session: AuthSession,
    private val errorDelegate: MutableState<String?>,
) {
    /**
     * Both branches share the same click behavior and differ only in button style.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every entry in items must be a SettingsTab, or this cast throws.
        val tab = items[index] as SettingsTab
        val selected = selectedTabDelegate.value
        if (selected == tab) {
            // Keying on the ordinal rebuilds the callback when a different tab lands at this
            // index.
            val onClick = remember(selectedTabDelegate, tab.ordinal, repository, session) {
                {
                    selectedTabDelegate.value = tab
                    // Switching tabs clears any error shown for the previous tab. Clicking the
                    // selected tab also clears it.
                    errorDelegate.value = null
                }
            }
            Button(
                onClick = onClick,
                shape = RoundedCornerShape(14.dp),
            ) { Text(tab.label) }
        } else {
            val onClick = remember(selectedTabDelegate, tab.ordinal, repository, session) {
                {
                    selectedTabDelegate.value = tab
                    errorDelegate.value = null
                }
            }
            OutlinedButton(
                onClick = onClick,
                shape = RoundedCornerShape(14.dp),
            ) { Text(tab.label) }
        }
    }

}
