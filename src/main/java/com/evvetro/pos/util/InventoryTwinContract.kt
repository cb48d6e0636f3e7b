/*
 * Turns raw settings into clamped thresholds, then classifies a product's stock level and expiry
 * against them using string status codes. Both normalizers share one parsing rule, and
 * effectiveLowStockThreshold runs the business default through the first one before choosing it.
 */
package com.evvetro.pos.util

import kotlin.math.floor

object InventoryTwinContract {
    const val STATUS_IN_STOCK = "IN_STOCK"
    const val STATUS_LOW_STOCK = "LOW_STOCK"
    const val STATUS_OUT_OF_STOCK = "OUT_OF_STOCK"
    const val STATUS_UNTRACKED = "UNTRACKED"
    const val DEFAULT_LOW_STOCK_THRESHOLD: Double = 5.0
    const val DEFAULT_EXPIRY_ALERT_DAYS: Int = 60

    fun normalizeBusinessLowStockDefault(value: Any?): Double {
        val number = when (value) {
            is Boolean -> if (value) 1.0 else 0.0
            is Number -> value.toDouble()
            is String -> value.trim().takeIf { it.matches(Regex("[+-]?[0-9]+")) }?.toDoubleOrNull()
            else -> null
        }
        // Strings must be plain integers, so "7.5" falls back to 5.0. Numbers are clamped at zero
        // and floored, so 7.9 gives 7.0 and -3 gives 0.0.
        return number?.takeIf { it.isFinite() }?.let { floor(it.coerceAtLeast(0.0)) }
            ?: DEFAULT_LOW_STOCK_THRESHOLD
    }

    fun normalizeExpiryAlertDays(value: Any?): Int {
        val number = when (value) {
            is Boolean -> if (value) 1.0 else 0.0
            is Number -> value.toDouble()
            is String -> value.trim().takeIf { it.matches(Regex("[+-]?[0-9]+")) }?.toDoubleOrNull()
            else -> null
        }
        // The value is clamped to 0..3650 and then truncated, so 90.7 gives 90; unparseable input
        // gives 60.
        return number?.takeIf { it.isFinite() }?.coerceIn(0.0, 3650.0)?.toInt()
            ?: DEFAULT_EXPIRY_ALERT_DAYS
    }

    fun effectiveLowStockThreshold(
        storedThreshold: Double,
        usesBusinessDefault: Boolean,
        businessDefault: Double,
    ): Double {
        val defaultValue = normalizeBusinessLowStockDefault(businessDefault)
        // A negative or NaN stored value is replaced by the normalized business default.
        val stored = storedThreshold.takeIf { it.isFinite() && it >= 0.0 } ?: defaultValue
        return if (usesBusinessDefault) defaultValue else stored
    }

    fun isWholeNonNegativeThreshold(value: Double): Boolean =
        value.isFinite() && value >= 0.0 && value == floor(value)

    fun stockStatus(quantity: Double, lowStockThreshold: Double, trackStock: Boolean = true): String = when {
        !trackStock -> STATUS_UNTRACKED
        // Out of stock is tested before low stock, so quantity 0 with threshold 5 is OUT_OF_STOCK,
        // while 5 with threshold 5 is LOW_STOCK.
        !quantity.isFinite() || quantity <= 0.0 -> STATUS_OUT_OF_STOCK
        quantity <= lowStockThreshold.coerceAtLeast(0.0) -> STATUS_LOW_STOCK
        else -> STATUS_IN_STOCK
    }

    /**
     * A zero delta counts as ADJUSTMENT_IN.
     */
    fun adjustmentMovementType(quantityDelta: Double): String =
        if (quantityDelta < 0.0) "ADJUSTMENT_OUT" else "ADJUSTMENT_IN"

    fun isExpired(expiryAt: Long?, todayStart: Long): Boolean =
        expiryAt != null && expiryAt < todayStart

    /**
     * The window is inclusive at both ends and measured in milliseconds; 60 days reaches
     * 5,184,000,000 ms past todayStart. Anything before todayStart counts as expired instead.
     */
    fun isExpiringSoon(expiryAt: Long?, todayStart: Long, alertDays: Int): Boolean =
        expiryAt != null && expiryAt >= todayStart &&
            expiryAt <= todayStart + alertDays.coerceIn(0, 3650) * 86_400_000L
}
