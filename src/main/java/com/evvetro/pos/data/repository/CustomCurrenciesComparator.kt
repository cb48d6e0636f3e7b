package com.evvetro.pos.data.repository

/**
 * Sorts by code alone, so definitions sharing a code compare as equal.
 */
private class CustomCurrenciesComparator: java.util.Comparator<CurrencyDefinition> {
    override fun compare(
        first: CurrencyDefinition,
        second: CurrencyDefinition
    ): Int {
        return compareValues(first.code, second.code)
    }
}
