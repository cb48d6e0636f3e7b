/*
 * Holds a business's sales and returns policy as one value: approval rules for returns and
 * cancellations, discount and tax defaults, hold expiry, the return window and refund options.
 * Every field has a default, so calling the constructor with no arguments gives a complete policy.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.util.ReturnApprovalRule

data class SalesPolicyPreferences(
    val returnApprovalRule: ReturnApprovalRule = ReturnApprovalRule(),
    val cancelApprovalRule: ReturnApprovalRule = ReturnApprovalRule(),
    val allowDiscounts: Boolean = true,
    val defaultDiscountMode: String = "NONE",
    val defaultDiscountValue: String = "",
    val defaultTaxPercent: Double = 0.0,
    val holdExpiryMinutes: Int = 30,
    val requireReturnApproval: Boolean = true,
    val requireCancelApproval: Boolean = true,
    val requireReversalReason: Boolean = true,
    val returnsEnabled: Boolean = true,
    val returnWindowDays: Int = 30,
    val allowMixedRefunds: Boolean = true,
    val allowStoreCredit: Boolean = true,
    val originalTenderOnly: Boolean = false,
)
