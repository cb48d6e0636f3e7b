package com.evvetro.pos.ui.settings

import kotlinx.coroutines.CoroutineScope

/**
 * Runs block in the caller's coroutine, adding no new scope or dispatcher.
 */
private suspend fun CoroutineScope.runSettingsBlock(block: suspend () -> Unit) {
    block()
}
