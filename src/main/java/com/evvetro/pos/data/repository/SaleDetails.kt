/*
 * Bundles what is loaded for one sale: the sale itself, its items, its payments and its business,
 * plus an optional cashier and customer, the returns with their items, and precomputed return
 * figures. The receipt security check defaults to absent and the untracked product ids to an empty
 * set.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.entity.BusinessEntity
import com.evvetro.pos.data.local.entity.CustomerEntity
import com.evvetro.pos.data.local.entity.SaleEntity
import com.evvetro.pos.data.local.entity.SaleItemEntity
import com.evvetro.pos.data.local.entity.SalePaymentEntity
import com.evvetro.pos.data.local.entity.SaleReturnEntity
import com.evvetro.pos.data.local.entity.SaleReturnItemEntity
import com.evvetro.pos.data.local.entity.UserEntity

/**
 * The caller supplies the per-item returned quantities, the effective status and the returned
 * total. Nothing here derives them from the return lists, so they must be kept consistent by
 * whoever builds this.
 */
data class SaleDetails(
    val sale: SaleEntity,
    val items: List<SaleItemEntity>,
    val payments: List<SalePaymentEntity>,
    val business: BusinessEntity,
    val cashier: UserEntity?,
    val customer: CustomerEntity?,
    val returns: List<SaleReturnEntity>,
    val returnItems: List<SaleReturnItemEntity>,
    val returnedQuantityBySaleItem: Map<String, Double>,
    val effectiveStatus: String,
    val returnedMinor: Long,
    val receiptSecurity: ReceiptSecurityVerification? = null,
    val untrackedProductIds: Set<String> = emptySet(),
)
