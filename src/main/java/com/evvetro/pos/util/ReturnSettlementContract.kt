/*
 * Checks that return settlement rows agree with a return header's credit reversal (debt), refund
 * and store credit amounts. It raises IllegalArgumentException through require at the first failed
 * rule, or ArithmeticException when a sum overflows Long.
 */
package com.evvetro.pos.util

object ReturnSettlementContract {
    fun validate(
        rows: List<ReturnSettlement>,
        debt: Long,
        refund: Long,
        credit: Long,
        total: Long,
    ) {
        require(rows.size <= 30) { "Too many return settlements" }
        val totals = mutableMapOf("CREDIT_REVERSAL" to 0L, "REFUND" to 0L, "STORE_CREDIT" to 0L)
        rows.forEach { row ->
            require(row.amountMinor > 0 && row.settlementType in totals) { "Invalid return settlement" }
            if (row.settlementType == "REFUND") {
                require(row.paymentMethod in setOf("CASH", "MOMO", "CARD", "BANK_TRANSFER")) {
                    "Invalid refund tender"
                }
            }
            // addExact throws on overflow instead of wrapping to a value that might still match
            // the header.
            totals[row.settlementType] = Math.addExact(totals.getValue(row.settlementType), row.amountMinor)
        }
        require(totals["CREDIT_REVERSAL"] == debt && totals["REFUND"] == refund &&
            totals["STORE_CREDIT"] == credit) { "Return settlement totals differ from header" }
        // The three parts must add up to total. For example, debt 300, refund 500 and credit 0
        // need a total of 800.
        require(Math.addExact(Math.addExact(debt, refund), credit) == total) {
            "Return settlement total does not reconcile"
        }
    }
}
