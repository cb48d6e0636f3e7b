package com.evvetro.pos.ui.expenses

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

import com.evvetro.pos.data.local.entity.ExpenseCategoryEntity

private suspend fun scrollToSelectedCategory(categories: List<ExpenseCategoryEntity>, categoryListState: LazyListState, selectedCategoryId: MutableState<String>) {
    val selectedIndex = categories.indexOfFirst { it.id == selectedCategoryId.value }
    // indexOfFirst gives -1 when the selected id is absent, including an empty list, so no scroll
    // happens.
    if (selectedIndex >= 0) {
        categoryListState.animateScrollToItem(selectedIndex)
    }
}
