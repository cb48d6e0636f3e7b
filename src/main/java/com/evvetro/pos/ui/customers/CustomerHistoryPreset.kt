/*
 * Date-range choices for customer history, each with a short display label.
 */
package com.evvetro.pos.ui.customers

internal enum class CustomerHistoryPreset(val label: String) {
    ALL("All"), THIS_MONTH("Month"), THIS_YEAR("Year"), CUSTOM("Custom")
}
