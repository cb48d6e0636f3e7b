/*
 * Describes a currency whose label joins code, name and symbol, e.g. "USD • US dollar ($)".
 */
package com.evvetro.pos.data.repository

data class CurrencyDefinition(
    val code: String,
    val name: String,
    val symbol: String,
    val isCustom: Boolean = false
) {
    val label: String
        get() = "$code \u2022 $name ($symbol)"
}
