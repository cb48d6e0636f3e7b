package com.evvetro.pos.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Each label captures no state, so holding it as a val in an object gives one shared instance to
 * every composition.
 */
internal object `ComposableSingletons$BackupSettingsKt` {
    internal val `lambda$576289613`: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Text(
            text = "Validate backup",
        )
    }
    internal val `lambda$-1444017497`: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Text(
            text = "Restore",
        )
    }
    internal val `lambda$-868426436`: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Text(
            text = "Delete",
        )
    }
}
