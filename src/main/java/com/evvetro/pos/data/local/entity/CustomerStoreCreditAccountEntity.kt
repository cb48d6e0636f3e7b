/*
 * Room row holding a single balance for each customer and business pair; the composite primary key
 * rejects duplicate pairs.
 */
package com.evvetro.pos.data.local.entity

import androidx.room.Entity

@Entity(tableName = "customer_store_credit_accounts", primaryKeys = ["customerId", "businessId"])
data class CustomerStoreCreditAccountEntity(
    val customerId: String,
    val businessId: String,
    val currentBalanceMinor: Long = 0,
    val updatedAt: Long,

    val branchId: String = "",
)
