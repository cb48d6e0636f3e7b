/*
 * Named date-range choices for supplier screens, each with its display label.
 */
package com.evvetro.pos.ui.suppliers

internal enum class SupplierRangePreset(val label: String) { TODAY("Today"), WEEK("Week"), MONTH("Month"), YEAR("Year"), CUSTOM("Custom"), ALL("All") }
