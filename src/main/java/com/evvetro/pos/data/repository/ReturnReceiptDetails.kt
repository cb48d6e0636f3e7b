/*
 * Groups the data that a return receipt draws on: the original sale, the return header and its
 * items, refund settlements and the business.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.entity.BusinessEntity
import com.evvetro.pos.data.local.entity.CustomerEntity
import com.evvetro.pos.data.local.entity.RefundSettlementEntity
import com.evvetro.pos.data.local.entity.SaleEntity
import com.evvetro.pos.data.local.entity.SaleReturnEntity
import com.evvetro.pos.data.local.entity.SaleReturnItemEntity
import com.evvetro.pos.data.local.entity.UserEntity

/**
 * Customer and processor are nullable, so callers must handle a return that has neither one set.
 */
data class ReturnReceiptDetails(
    val sale: SaleEntity, val saleReturn: SaleReturnEntity, val items: List<SaleReturnItemEntity>,
    val settlements: List<RefundSettlementEntity>, val business: BusinessEntity,
    val customer: CustomerEntity?, val processor: UserEntity?
)
