/*
 * Stores the expiry-alert window and the default low-stock threshold for the whole app, and
 * configure sets both values.
 */
package com.evvetro.pos.util

object BusinessPolicyRuntime {
    @Volatile
    private var expiryAlertDaysValue: Int = 60

    @Volatile
    private var defaultLowStockThresholdValue: Double = 5.0

    fun configure(expiryAlertDays: Int, defaultLowStockThreshold: Double) {
        // The value is clamped to 0..3650, so -5 becomes 0 and 5000 becomes 3650.
        expiryAlertDaysValue = expiryAlertDays.coerceIn(0, 3650)
        defaultLowStockThresholdValue = InventoryTwinContract.normalizeBusinessLowStockDefault(defaultLowStockThreshold)
    }

    fun expiryAlertDays(): Int = expiryAlertDaysValue

    fun defaultLowStockThreshold(): Double = defaultLowStockThresholdValue
}
