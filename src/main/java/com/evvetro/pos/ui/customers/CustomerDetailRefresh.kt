package com.evvetro.pos.ui.customers

import androidx.compose.runtime.MutableState

/**
 * Exceptions from onRefresh still reach the caller, but only after the flag is cleared.
 */
internal suspend fun customerDetailRefresh(
    onRefresh: suspend () -> Unit,
    detailRefreshing: MutableState<Boolean>
) {
    try {
        onRefresh()
    } finally {
        // The refreshing flag is cleared even when the refresh fails.
        detailRefreshing.value = false
    }
}
