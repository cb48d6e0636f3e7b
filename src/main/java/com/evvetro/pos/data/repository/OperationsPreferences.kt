/*
 * Holds operations settings with defaults of 5.0 for low stock and 60 expiry alert days.
 */
package com.evvetro.pos.data.repository

data class OperationsPreferences(
    val defaultLowStockThreshold: Double = 5.0,
    val expiryAlertDays: Int = 60,
)
