/*
 * Composable button label that shows the filter option's label text inside a row.
 */
package com.evvetro.pos.ui.customers

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun RowScope.ButtonFilterLabel(option: CustomerListFilter) {
    Text(option.label)
}
