package com.evvetro.pos.data.local.constant

/**
 * String codes for kinds of supplier ledger entries.
 */
object SupplierLedgerTypes {
    const val PURCHASE = "PURCHASE"
    const val PAYMENT = "PAYMENT"
}
