package com.evvetro.pos.data.repository

/**
 * Amounts are Long minor currency units, which avoids floating-point rounding.
 */
private data class SaleFinancials(
    val subtotalMinor: Long,
    val discountMinor: Long,
    val taxMinor: Long,
    val totalMinor: Long,
    val totalCostMinor: Long,
    val grossProfitMinor: Long,
    val lineDiscounts: List<Long>,
    val lineTaxes: List<Long>,
)
