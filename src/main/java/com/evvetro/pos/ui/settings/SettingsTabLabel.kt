package com.evvetro.pos.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

@Composable
private fun RowScope.SettingsTabLabel(tab: SettingsTab) {
    // No content description, because the text beside the icon already names the tab.
    Icon(
        painter = painterResource(tab.iconRes),
        contentDescription = null,
        modifier = Modifier.size(18.dp),
    )
    // Start padding keeps an 8dp gap between the 18dp icon and the label.
    Text(tab.label, modifier = Modifier.padding(start = 8.dp))
}
