/*
 * Expiry alert levels, with NONE meaning no expiry alert applies.
 */
package com.evvetro.pos.ui.inventory

internal enum class InventoryExpiryAlert {
    NONE,
    EXPIRED,
    EXPIRING_SOON
}
