/*
 * Keeps the fixed labels for the backup settings actions as composable lambdas in one object, so
 * each is built once and reused on recomposition.
 */
package com.evvetro.pos.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$BackupSettingsKt` {
    /**
     * The RowScope receiver lets these lambdas fill row-shaped content slots.
     */
    internal val validateBackupLabel: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Text(
            text = "Validate backup",
        )
    }
    internal val restoreLabel: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Text(
            text = "Restore",
        )
    }
    internal val deleteLabel: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Text(
            text = "Delete",
        )
    }
}
