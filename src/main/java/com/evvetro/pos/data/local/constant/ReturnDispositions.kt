package com.evvetro.pos.data.local.constant

/**
 * Codes saying where returned goods go.
 */
object ReturnDispositions {
    const val SELLABLE = "SELLABLE"
    const val DAMAGED = "DAMAGED"
    const val QUARANTINE = "QUARANTINE"
    const val EXPIRED = "EXPIRED"
    const val SUPPLIER_RETURN = "SUPPLIER_RETURN"
    const val NO_RESTOCK = "NO_RESTOCK"

    val supported = listOf(SELLABLE, DAMAGED, QUARANTINE, EXPIRED, SUPPLIER_RETURN, NO_RESTOCK)

    /** Missing or unknown values fall back to [SELLABLE]. */
    fun normalize(value: String?): String {
        return value
            ?.trim()
            ?.uppercase()
            ?.takeIf { it in supported }
            ?: SELLABLE
    }

    /**
     * Since normalize defaults to SELLABLE, null or an unknown value such as "LOST" returns true,
     * while " damaged " returns false.
     */
    fun restoresSellableStock(value: String?): Boolean = normalize(value) == SELLABLE
}
