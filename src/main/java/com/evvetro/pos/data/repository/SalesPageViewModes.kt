/*
 * Stored view-mode strings; resolvedViewMode follows the business default unless the value is
 * TILES or TABLE.
 */
package com.evvetro.pos.data.repository

object SalesPageViewModes {
    const val FOLLOW_BUSINESS = "FOLLOW_BUSINESS"
    const val TILES           = "TILES"
    const val TABLE           = "TABLE"
    val supported = setOf(FOLLOW_BUSINESS, TILES, TABLE)
}
