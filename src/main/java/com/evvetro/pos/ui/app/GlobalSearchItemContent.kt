package com.evvetro.pos.ui.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.evvetro.pos.data.repository.GlobalSearchResult

private class GlobalSearchItemContent(
    private val items: List<GlobalSearchResult>,
    private val onOpenResult: (GlobalSearchResult) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // The open callback captures the item, not the index, so each click opens the result shown
        // in that row.
        GlobalSearchResultRow(
            result = item,
            onOpen = { onOpenResult(item) },
        )
    }
}
