/*
 * Keeps the static text of the business administration settings as composable lambdas in one
 * object, so each is built once and reused. Lambdas with a RowScope receiver fit row-shaped
 * content slots, and the plain ones fit slots with no receiver. None takes parameters or reads
 * state, so only theme colors and typography can change what they show.
 */
package com.evvetro.pos.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal object `ComposableSingletons$BusinessAdministrationSettingsKt` {
    /**
     * Reads onSurfaceVariant from the current MaterialTheme when composed, so the color follows
     * the surrounding theme.
     */
    internal val branchOwnerOnlyNotice: @Composable () -> Unit = {
        androidx.compose.material3.Text(
            text = "This signed-in POS user remains in the branch assigned to this device/account. " +
                "Sign in with the business-owner account to manage or select branches.",
            color = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    /**
     * Emits five Text elements with no layout of its own, so the caller's container stacks them.
     * The 1, 3 and 6 month prices each work out to GHS 50 per month, while 12 months at GHS 500 is
     * about 41.67 per month. The 10.dp top padding separates the note from the plan list.
     */
    internal val subscriptionPlans: @Composable () -> Unit = {
        androidx.compose.material3.Text(
            text = "1 Month  •  GHS 50",
        )
        androidx.compose.material3.Text(
            text = "3 Months •  GHS 150",
        )
        androidx.compose.material3.Text(
            text = "6 Months •  GHS 300",
        )
        androidx.compose.material3.Text(
            text = "12 Months • GHS 500",
        )
        androidx.compose.material3.Text(
            text = "Renewal is confirmed by Brightfield administration. After payment or renewal, " +
                "use Refresh subscription status so this device immediately re-checks the server-authoritative license.",
            modifier = Modifier.padding(top = 10.dp),
            style = androidx.compose.material3.MaterialTheme.typography.bodySmall,
            color = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    internal val reassignLabel: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Text(
            text = "Reassign",
        )
    }
    /**
     * Three separate lambdas show the same Cancel text, so editing one leaves the other two
     * unchanged.
     */
    internal val cancelRenameLabel: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Text(
            text = "Cancel",
        )
    }
    internal val saveAccessLabel: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Text(
            text = "Save access",
        )
    }
    internal val cancelReassignLabel: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Text(
            text = "Cancel",
        )
    }
    internal val renameLabel: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Text(
            text = "Rename",
        )
    }
    /**
     * Has no RowScope receiver, so it suits a slot that takes a plain composable.
     */
    internal val branchNameLabel: @Composable () -> Unit = {
        androidx.compose.material3.Text(
            text = "Branch name",
        )
    }
    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Text(
            text = "Cancel",
        )
    }
    /**
     * The padding is on the Text itself, which puts 8.dp horizontal and 4.dp vertical space around
     * the bold label.
     */
    internal val thisDeviceTag: @Composable () -> Unit = {
        androidx.compose.material3.Text(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            text = "THIS DEVICE",
            style = androidx.compose.material3.MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Bold,
        )
    }
}
