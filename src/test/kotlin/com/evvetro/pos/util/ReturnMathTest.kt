/*
 * Checks the minor-unit arithmetic for returns and bill discounts with small cases whose pieces
 * must add up exactly.
 */
package com.evvetro.pos.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReturnMathTest {
    @Test
    fun returnsInStepsAddUpToTheOriginalValue() {
        // The line is worth 1000 for quantity 3. Across the three calls the fourth argument stays
        // 1, the third rises 0, 1, 2, and the last is the sum of earlier results. So the final
        // call can absorb the rounding and the steps total exactly 1000.
        val first = ReturnMath.incrementalMinor(1000, 3.0, 0.0, 1.0, 0)
        val second = ReturnMath.incrementalMinor(1000, 3.0, 1.0, 1.0, first)
        val last = ReturnMath.incrementalMinor(1000, 3.0, 2.0, 1.0, first + second)
        assertEquals(listOf(333L, 334L, 333L), listOf(first, second, last))
        assertEquals(1000L, first + second + last)
    }

    @Test
    fun creditReversalIsCappedByWhatIsLeftAndTheBalance() {
        assertEquals(250L, ReturnMath.creditReversalAmount(400, 500, 200, 250))
        // Raising the third argument from 200 to 600 drops the reversal from 250 to 0, never below
        // zero.
        assertEquals(0L, ReturnMath.creditReversalAmount(400, 500, 600, 250))
    }

    @Test
    fun billDiscountAllocationLeavesTheResidualOnTheLastLine() {
        // Three equal weights share 100 as 33, 33 and 34, with the leftover 1 on the last line.
        assertEquals(listOf(33L, 33L, 34L), SaleMath.allocateAcrossLines(listOf(1, 1, 1), 100))
        assertEquals(50L, SaleMath.percentOf(500, 10.0))
    }
}
