package com.evvetro.pos.data.repository

fun effectiveSaleStatus(
    totalMinor: Long,
    returnedMinor: Long,
    cancelCount: Long,
    storedStatus: String = "COMPLETED",
    totalQuantity: Double = 0.0,
    returnedQuantity: Double = 0.0,
    returnCount: Long = 0
): String = when {
    // Any cancellation overrides every return state, whether counted or only stored.
    cancelCount > 0 || storedStatus.equals("CANCELLED", ignoreCase = true) -> "CANCELLED"
    // Quantity-based checks take precedence; the small epsilon absorbs floating-point drift.
    totalQuantity > 0.0 && returnCount > 0 && returnedQuantity + 1e-9 >= totalQuantity -> "REFUNDED"
    returnCount > 0 && returnedQuantity > 0.0 -> "PARTIALLY_RETURNED"
    // Amount checks run only when quantities don't settle the status.
    returnedMinor <= 0L -> "COMPLETED"
    returnedMinor >= totalMinor -> "REFUNDED"
    else -> "PARTIALLY_RETURNED"
}
