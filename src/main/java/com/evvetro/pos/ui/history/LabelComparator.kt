package com.evvetro.pos.ui.history

/**
 * Orders options by label ignoring case, so "apple" sorts before "Banana".
 */
private class LabelComparator : Comparator<com.evvetro.pos.ui.components.WtComboOption> {
    override fun compare(a: com.evvetro.pos.ui.components.WtComboOption, b: com.evvetro.pos.ui.components.WtComboOption): Int =
        compareValues(a.label.lowercase(), b.label.lowercase())
}
