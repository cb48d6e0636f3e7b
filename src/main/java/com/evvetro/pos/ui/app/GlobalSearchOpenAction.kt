package com.evvetro.pos.ui.app

import com.evvetro.pos.data.repository.GlobalSearchResult

/**
 * Holds one result so invoking it opens exactly that result.
 */
private class GlobalSearchOpenAction(private val onOpenResult: (GlobalSearchResult) -> Unit, private val result: GlobalSearchResult) : () -> Unit {
    override fun invoke() = onOpenResult(result)
}
