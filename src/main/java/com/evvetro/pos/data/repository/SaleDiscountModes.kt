/*
 * Defines the three discount mode strings and gathers them in supported.
 */
package com.evvetro.pos.data.repository

object SaleDiscountModes {
    const val NONE = "NONE"
    const val PERCENT = "PERCENT"
    const val AMOUNT = "AMOUNT"
    val supported = setOf(NONE, PERCENT, AMOUNT)
}
