/*
 * Adapts an item key function to index-based lookup over KPI items.
 */
package com.evvetro.pos.ui.credit

private class CreditKpiKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Kpi>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
