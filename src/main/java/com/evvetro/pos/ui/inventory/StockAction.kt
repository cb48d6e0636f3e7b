/*
 * Enumerates stock actions: none, receiving stock, or adjusting it.
 */
package com.evvetro.pos.ui.inventory

internal enum class StockAction {
    NONE,
    RECEIVE,
    ADJUST
}
