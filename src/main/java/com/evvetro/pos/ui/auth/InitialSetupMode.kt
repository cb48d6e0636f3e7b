package com.evvetro.pos.ui.auth

/**
 * Ordinals follow declaration order, so reordering entries changes them.
 */
private enum class InitialSetupMode {
    CHOOSE,
    NEW_BUSINESS,
    VERIFY_EMAIL,
    CONNECT_CLOUD,
    CONNECT_LOCAL_ADMIN,
    RESTORE_BACKUP
}
