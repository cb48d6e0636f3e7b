/*
 * Bundles a discount request: mode, unparsed value text and approval fields, defaulting to NONE
 * with empty text.
 */
package com.evvetro.pos.data.repository

data class SaleDiscountInput(
    val mode: String = SaleDiscountModes.NONE,
    val valueText: String = "",
    val approvalUsername: String = "",
    val approvalCredential: String = "",
    val approvalReason: String = "",
)
