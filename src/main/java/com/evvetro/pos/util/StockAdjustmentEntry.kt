/*
 * Validates a typed stock quantity and works out the resulting stock level and change without
 * saving anything. Each failed rule throws IllegalArgumentException with a message meant for the
 * user. The entry is first converted to base units, then applied to the current stock according to
 * the mode.
 */
package com.evvetro.pos.util

import java.math.BigDecimal
import java.math.RoundingMode

object StockAdjustmentEntry {
    fun preview(
        current: Double,
        text: String,
        mode: StockAdjustmentMode,
        entryUnit: String = "base",
        packSize: Double = 1.0,
        pieceAccountedPack: Boolean = false
    ): StockAdjustmentPreview {
        require(current.isFinite()) { "Refresh inventory before adjusting stock." }
        val trimmed = text.trim()
        require(trimmed.matches(Regex("[0-9]+(?:\\.[0-9]+)?"))) {
            "Enter a quantity with at most six decimal places."
        }
        val entered = BigDecimal(trimmed)
        require(entryUnit == "base" || (pieceAccountedPack && entryUnit in listOf("piece", "pack"))) {
            "Unsupported stock entry unit."
        }
        // Pack-accounted products accept only whole counts and a whole pack size above 1, so a
        // pack entry always converts to a whole number of pieces.
        require(!pieceAccountedPack || entered.stripTrailingZeros().scale() <= 0) {
            "Pack-based products must be counted in whole packs or pieces."
        }
        require(!pieceAccountedPack || (packSize.isFinite() && packSize > 1.0 && packSize % 1.0 == 0.0)) {
            "Pieces per pack must be a whole number greater than 1."
        }
        // Example: 3 packs with a pack size of 12 give 36. With current stock 10 and ADD, actual
        // is 46 and delta is 36.
        val enteredBase = when (entryUnit) {
            "pack" -> entered.multiply(BigDecimal.valueOf(packSize))
            else -> entered
        }
        require(enteredBase.stripTrailingZeros().scale() <= 6) {
            "Enter a quantity with at most six decimal places."
        }
        // Zero is accepted only for COUNT, where it sets the stock to empty.
        require(enteredBase.signum() >= 0 && (mode == StockAdjustmentMode.COUNT || enteredBase.signum() > 0)) {
            "Enter a quantity greater than zero."
        }
        val currentDecimal = BigDecimal.valueOf(current).setScale(6, RoundingMode.HALF_UP)
        val actual = when (mode) {
            StockAdjustmentMode.ADD -> currentDecimal.add(enteredBase)
            StockAdjustmentMode.REDUCE -> currentDecimal.subtract(enteredBase)
            StockAdjustmentMode.COUNT -> enteredBase
        }
        require(actual.signum() >= 0) { "This adjustment would make stock negative." }
        val delta = actual.subtract(currentDecimal)
        val maximum = BigDecimal("9007199254740991")
        // Current stock, result and change must each stay within the fixed bound once scaled to
        // millionths.
        require(
            listOf(currentDecimal, actual, delta).all {
                it.movePointRight(6).abs().compareTo(maximum) <= 0
            }
        ) { "Quantity exceeds supported precision." }
        require(delta.signum() != 0) { "No adjustment is needed; the stock already matches." }
        return StockAdjustmentPreview(actual.toDouble(), delta.toDouble())
    }
}
