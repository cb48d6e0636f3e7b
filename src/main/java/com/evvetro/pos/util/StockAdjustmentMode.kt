/*
 * Adjustment modes for StockAdjustmentEntry, each carrying its display label.
 */
package com.evvetro.pos.util

enum class StockAdjustmentMode(val label: String) {
    ADD("Add Stock"), REDUCE("Reduce Stock"), COUNT("Physical Count")
}
