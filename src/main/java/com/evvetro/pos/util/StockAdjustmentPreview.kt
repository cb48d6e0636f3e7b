/*
 * Resulting stock level and its change, as returned by StockAdjustmentEntry.preview.
 */
package com.evvetro.pos.util

data class StockAdjustmentPreview(val actual: Double, val delta: Double)
