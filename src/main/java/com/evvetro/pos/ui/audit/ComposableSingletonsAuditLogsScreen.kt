package com.evvetro.pos.ui.audit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evvetro.pos.R

// Shared, state-free composable content slots used by the audit logs screen.
internal object `ComposableSingletons$AuditLogsScreenKt` {
    internal val `lambda$-1871118339`: @Composable RowScope.() -> Unit = {
        Text(text = "Export")
    }

    internal val `lambda$1950613307`: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel")
    }

    internal val `lambda$-1000382250`: @Composable () -> Unit = {
        Text(text = "Audit export reason")
    }

    internal val `lambda$-1750367259`: @Composable () -> Unit = {
        Text(text = "Reason")
    }

    internal val `lambda$-1861267274`: @Composable LazyItemScope.() -> Unit = {
        AuditEvidenceBanner()
    }

    /**
     * The 36dp vertical padding gives the loading row real height so the spinner does not sit
     * flush against neighbouring items.
     */
    internal val `lambda$1248157458`: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().padding(vertical = 36.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator()
        }
    }

    /**
     * The icon has no content description because the headline and hint below already say the same
     * thing, so screen readers skip it.
     */
    internal val `lambda$431986958`: @Composable () -> Unit = {
        Column(
            modifier = Modifier.fillMaxWidth().padding(22.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Icon(
                painter = painterResource(id = R.drawable.ic_pos_audit),
                contentDescription = null,
                modifier = Modifier.size(30.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            Text(
                text = "No matching audit records",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                text = "Try a broader date range or clear one of the filters.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }

    /**
     * The empty-state body is a separate slot so the Surface here only sets the rounded 18dp
     * container around it.
     */
    internal val `lambda$-1805993079`: @Composable LazyItemScope.() -> Unit = {
        Surface(
            shape = RoundedCornerShape(18.dp),
            color = MaterialTheme.colorScheme.surfaceContainerLow,
            content = `lambda$431986958`,
        )
    }

    /**
     * This icon carries its own description because nothing else here gives it a label for
     * accessibility.
     */
    internal val `lambda$-1109426530`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.ic_pos_refresh),
            contentDescription = "Refresh audit logs",
        )
    }

    /**
     * The 20dp icon sits centred in a 38dp box, leaving (38 - 20) / 2 = 9dp on each side so the
     * badge stays square whatever the icon's own bounds.
     */
    internal val `lambda$1391891882`: @Composable () -> Unit = {
        Box(
            modifier = Modifier.size(38.dp),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                painter = painterResource(id = R.drawable.ic_pos_audit),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
            )
        }
    }

    internal val `lambda$-2122243413`: @Composable () -> Unit = {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(11.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.primaryContainer,
                contentColor = MaterialTheme.colorScheme.primary,
                content = `lambda$1391891882`,
            )
            // weight(1f) gives this column whatever width is left after the 38dp badge and the
            // 11dp gap, so the long description wraps instead of pushing the row past the screen
            // edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(text = "Protected operational evidence", fontWeight = FontWeight.Bold)
                Text(
                    text = "Cloud-synced, credential-redacted evidence showing who did what, when it happened, and which record/device was involved.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }

    internal val `lambda$-1588742899`: @Composable LazyItemScope.() -> Unit = {
        HorizontalDivider()
    }

    internal val `lambda$-1261555374`: @Composable LazyItemScope.() -> Unit = {
        HorizontalDivider()
    }

    internal val `lambda$-1171495084`: @Composable LazyItemScope.() -> Unit = {
        HorizontalDivider()
    }

    /**
     * Adds a 4dp gap as its own list item rather than padding on a neighbouring row.
     */
    internal val `lambda$-1081434794`: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(4.dp))
    }

    internal val `lambda$-525351136`: @Composable () -> Unit = {
        Text(text = "Search audit trail")
    }

    internal val `lambda$-1493312065`: @Composable () -> Unit = {
        Text(text = "Actor, event, message, entity, or metadata")
    }

    /**
     * Decorative leading icon, so no description; the field label already names the search.
     */
    internal val `lambda$1833694302`: @Composable () -> Unit = {
        Icon(painter = painterResource(id = R.drawable.ic_pos_search), contentDescription = null)
    }

    /**
     * Labelled because, unlike the Clear chip, no visible text accompanies this icon.
     */
    internal val `lambda$-1734288028`: @Composable () -> Unit = {
        Icon(painter = painterResource(id = R.drawable.ic_pos_close), contentDescription = "Clear search")
    }

    /**
     * The icon is left undescribed since the "Clear" text beside it already names the action.
     */
    internal val `lambda$-1298159853`: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.ic_pos_close),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text(text = "Clear")
    }

    internal val `lambda$472695544`: @Composable RowScope.() -> Unit = {
        Text(text = "Prev")
    }

    internal val `lambda$-378636561`: @Composable RowScope.() -> Unit = {
        Text(text = "Next")
    }

    internal val `lambda$-1625786964`: @Composable RowScope.() -> Unit = {
        Text(text = "Close")
    }
}
