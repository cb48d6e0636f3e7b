package com.evvetro.pos.ui.analytics

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.evvetro.pos.R

/** Content of the refresh text button: icon followed by a bold label. */
private val refreshLabel: @Composable RowScope.() -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_pos_refresh),
        contentDescription = null,
        modifier = Modifier.size(19.dp),
    )
    Text("Refresh", modifier = Modifier.padding(start = 7.dp), fontWeight = FontWeight.Bold)
}
