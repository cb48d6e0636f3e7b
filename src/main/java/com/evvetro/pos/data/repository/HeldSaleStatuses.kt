/*
 * Fixed string status codes for held sales; each value equals its own constant name.
 */
package com.evvetro.pos.data.repository

object HeldSaleStatuses {
    const val HELD = "HELD"
    const val RESUMED = "RESUMED"
    const val CANCELLED = "CANCELLED"
    const val EXPIRED = "EXPIRED"
}
