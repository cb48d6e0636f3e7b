/*
 * Supplies the fixed list of built-in currencies, each with an ISO code, name and display symbol.
 */
package com.evvetro.pos.data.repository

object CurrencyCatalog {

    /**
     * None of the seven entries sets isCustom, so every built-in currency keeps the default of
     * false.
     */
    val defaultCurrencies: List<CurrencyDefinition> = listOf(
        CurrencyDefinition("GHS", "Ghana cedi", "GH\u20b5"),
        CurrencyDefinition("USD", "US dollar", "$"),
        CurrencyDefinition("EUR", "Euro", "\u20ac"),
        CurrencyDefinition("GBP", "Pound sterling", "\u00a3"),
        CurrencyDefinition("NGN", "Nigerian naira", "\u20a6"),
        CurrencyDefinition("XOF", "West African CFA franc", "CFA"),
        CurrencyDefinition("ZAR", "South African rand", "R")
    )
}
