package com.evvetro.pos.ui.settings

import com.evvetro.pos.data.repository.CurrencyDefinition

/**
 * Codes are compared as plain strings, so uppercase letters sort before lowercase ones.
 */
private class GeneralDesktopParityCurrencyComparator : Comparator<CurrencyDefinition> {
    override fun compare(
        left: CurrencyDefinition,
        right: CurrencyDefinition,
    ): Int = compareValues(left.code, right.code)
}
