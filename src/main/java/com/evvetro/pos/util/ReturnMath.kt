package com.evvetro.pos.util

object ReturnMath {
    private const val EPSILON = 1e-9

    /**
     * Smallest-unit value of returning [requestedBaseQuantity]: the pro-rata
     * value of the cumulative returned quantity minus what was already
     * returned, floored at zero.
     */
    fun incrementalMinor(
        originalMinor: Long,
        totalBaseQuantity: Double,
        alreadyReturnedBaseQuantity: Double,
        requestedBaseQuantity: Double,
        alreadyReturnedMinor: Long,
    ): Long {
        if (originalMinor <= 0 || totalBaseQuantity <= EPSILON || requestedBaseQuantity <= EPSILON) return 0
        val cumulative = alreadyReturnedBaseQuantity + requestedBaseQuantity
        // The customer's final unit owns the sub-unit rounding remainder. Keeping
        // cumulative returns exactly equal to the original avoids leaving 0.01
        // stranded on a quantity such as 3 with value 1000.
        val cumulativeMinor = if (totalBaseQuantity - cumulative <= EPSILON) {
            originalMinor
        } else {
            // Example: value 1000 over quantity 3; returning 1 gives 333 (333.33 HALF_UP), then 2
            // cumulative gives 667, so that return is 334. longValueExact throws if the result
            // exceeds a Long.
            java.math.BigDecimal.valueOf(originalMinor)
                .multiply(java.math.BigDecimal.valueOf(cumulative.coerceIn(0.0, totalBaseQuantity)))
                .divide(
                    java.math.BigDecimal.valueOf(totalBaseQuantity),
                    0,
                    java.math.RoundingMode.HALF_UP,
                ).longValueExact()
        }
        // Negative prior returns count as zero, and the result is never negative.
        return (cumulativeMinor - alreadyReturnedMinor.coerceAtLeast(0)).coerceAtLeast(0)
    }

    /**
     * The smallest of the requested amount, unreversed issued credit and current balance, each
     * floored at zero. Example: request 400, issued 500, reversed 200, balance 250 gives 250.
     */
    fun creditReversalAmount(
        requestedReturnMinor: Long,
        issuedCreditMinor: Long,
        alreadyReversedMinor: Long,
        currentCustomerBalanceMinor: Long,
    ): Long {
        val remainingIssued = (issuedCreditMinor.coerceAtLeast(0) - alreadyReversedMinor.coerceAtLeast(0))
            .coerceAtLeast(0)
        return minOf(
            requestedReturnMinor.coerceAtLeast(0),
            remainingIssued,
            currentCustomerBalanceMinor.coerceAtLeast(0),
        )
    }
}
