/*
 * Supplies two shared pieces for the settings sections: a rounded, slightly elevated card that
 * puts a bold title above the caller's content with even spacing, and a full-width labelled switch
 * row.
 */
package com.evvetro.pos.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** One titled group of the receipt, subscription, backup and cloud settings sections. */
@Composable
internal fun SettingsSectionCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), tonalElevation = 2.dp) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            // The content runs in the Column's scope, so the caller's children are spaced 10dp
            // apart under the title.
            content()
        }
    }
}

/**
 * The whole row is the toggle target, with the switch role, so tapping the label flips the value
 * too.
 */
@Composable
internal fun SettingsSectionSwitch(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        Modifier.fillMaxWidth().toggleable(checked, role = Role.Switch, onValueChange = onChange),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, Modifier.weight(1f))
        // A null onCheckedChange leaves the Switch display-only, so taps are handled once, by the
        // row's toggleable.
        Switch(checked = checked, onCheckedChange = null)
    }
}
