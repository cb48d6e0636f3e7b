/*
 * Decides whether adding new credit keeps a customer's balance within their limit, working in
 * minor currency units and treating negative inputs as zero.
 */
package com.evvetro.pos.data.local.constant

object CreditPolicy {

    /**
     * Result of a limit check: whether the credit fits, the headroom left before it, and the
     * balance after it.
     */
    data class LimitCheck(
        val allowed: Boolean,
        val availableMinor: Long,
        val projectedBalanceMinor: Long
    )

    fun checkLimit(
        currentBalanceMinor: Long,
        newCreditMinor: Long,
        creditLimitMinor: Long
    ): LimitCheck {
        /**
         * Negative inputs count as zero, so a new credit of -500 adds nothing to the projected
         * balance.
         */
        val safeBalance = currentBalanceMinor.coerceAtLeast(0L)
        val safeCredit = newCreditMinor.coerceAtLeast(0L)
        val safeLimit = creditLimitMinor.coerceAtLeast(0L)
        val projected = safeAdd(safeBalance, safeCredit)

        // A zero limit means the customer has no credit cap.
        if (safeLimit == 0L) {
            // Long.MAX_VALUE stands for unlimited headroom here.
            return LimitCheck(
                allowed = true,
                availableMinor = Long.MAX_VALUE,
                projectedBalanceMinor = projected
            )
        }

        /**
         * Example: limit 1,000, balance 800 and new credit 300 give available 200 and projected
         * 1,100, so the credit is refused; a balance already above the limit gives available 0.
         */
        val available = (safeLimit - safeBalance).coerceAtLeast(0L)
        return LimitCheck(
            allowed = projected <= safeLimit,
            availableMinor = available,
            projectedBalanceMinor = projected
        )
    }

    // Saturates at Long.MAX_VALUE instead of overflowing.
    private fun safeAdd(left: Long, right: Long): Long =
        if (Long.MAX_VALUE - left < right) Long.MAX_VALUE else left + right
}
