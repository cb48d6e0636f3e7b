package com.evvetro.pos.ui.audit

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.evvetro.pos.data.local.entity.AuditLogEntity
import com.evvetro.pos.data.repository.AuditPagePreferences

@Composable
private fun AuditMainItem(
    itemScope: LazyItemScope,
    index: Int,
    items: List<AuditLogEntity>,
    rows: List<AuditLogEntity>,
    state: AuditUiState,
    pagePreferences: AuditPagePreferences,
): Unit {
    val entry = items[index]
    // previous is looked up in rows, not items, at index - 1. getOrNull returns null at index 0,
    // so the first entry always gets a day header.
    val previous = rows.getOrNull(index - 1)
    // Day header before the first entry of each day
    if (previous == null || auditDayKey(previous.createdAt) != auditDayKey(entry.createdAt)) {
        Text(
            formatAuditDay(entry.createdAt),
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge,
            modifier = Modifier.padding(start = 0.dp, top = if (index == 0) 0.dp else 4.dp, end = 0.dp, bottom = 1.dp),
        )
    }
    AuditRow(
        entry = entry,
        selected = state.selected?.id == entry.id,
        columns = pagePreferences.tableColumns,
        onClick = remember<AuditSelectEntry>(state, entry) {
            AuditSelectEntry(state, entry)
        },
    )
}
