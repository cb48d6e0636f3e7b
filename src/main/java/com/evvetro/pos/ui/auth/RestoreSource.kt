package com.evvetro.pos.ui.auth

/**
 * Ordinals follow declaration order; CHOOSE is declared first.
 */
private enum class RestoreSource {
    CHOOSE,
    CLOUD,
    LOCAL
}
