package com.evvetro.pos.ui.reports

import com.evvetro.pos.data.repository.PaymentBreakdown

/**
 * Operands are swapped so the largest net comes first; equal nets compare as 0.
 */
private class PaymentBreakdownNetDescending : Comparator<PaymentBreakdown> {
    override fun compare(a: PaymentBreakdown, b: PaymentBreakdown): Int = b.netMinor.compareTo(a.netMinor)
}
