package com.evvetro.pos.ui.credit

// Default item key provider: KPI items have no explicit key.
internal object CreditKpiNullKey : (Any?) -> Nothing? {
    /**
     * A null key makes Compose key each KPI by its position in the list.
     */
    override fun invoke(value: Any?): Nothing? = null
}
