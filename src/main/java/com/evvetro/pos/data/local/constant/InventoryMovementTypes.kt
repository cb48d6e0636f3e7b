package com.evvetro.pos.data.local.constant

/**
 * String codes for stock movements: opening, purchases, sales, their returns, transfers out and
 * in, and adjustments with or without a direction.
 */
object InventoryMovementTypes {
    const val OPENING = "OPENING"
    const val PURCHASE = "PURCHASE"
    const val SALE = "SALE"
    const val SALE_RETURN = "SALE_RETURN"
    const val PURCHASE_RETURN = "PURCHASE_RETURN"
    const val TRANSFER_OUT = "TRANSFER_OUT"
    const val TRANSFER_IN = "TRANSFER_IN"
    const val ADJUSTMENT_IN = "ADJUSTMENT_IN"
    const val ADJUSTMENT_OUT = "ADJUSTMENT_OUT"
    const val ADJUSTMENT = "ADJUSTMENT"
}
