/*
 * Preset choices, each carrying the short label shown for it.
 */
package com.evvetro.pos.ui.credit

enum class CreditDatePreset(val label: String) {
    ALL("All"), TODAY("Today"), THIS_WEEK("Week"), THIS_MONTH("Month"), THIS_YEAR("Year"), CUSTOM("Custom"),
}
