/*
 * Turns an index into the content type its KPI item yields.
 */
package com.evvetro.pos.ui.credit

internal class CreditKpiTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Kpi>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
