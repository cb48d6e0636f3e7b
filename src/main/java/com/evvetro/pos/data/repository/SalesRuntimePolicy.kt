package com.evvetro.pos.data.repository

/**
 * Groups sales, page and module preferences into one immutable value.
 */
private data class SalesRuntimePolicy(
    val sales: SalesPolicyPreferences,
    val page: SalesPagePreferences,
    val modules: ModulePreferences,
)
