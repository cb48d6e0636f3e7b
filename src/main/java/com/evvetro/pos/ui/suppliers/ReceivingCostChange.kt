/*
 * Carries one product's old and new base cost in minor units, with repricing text lines.
 */
package com.evvetro.pos.ui.suppliers

internal data class ReceivingCostChange(
    val productName: String,
    val oldBaseCostMinor: Long,
    val newBaseCostMinor: Long,
    val repricingLines: List<String>,
)
