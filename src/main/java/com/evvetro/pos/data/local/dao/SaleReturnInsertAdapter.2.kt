package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.SaleReturnEntity

/**
 * Writes one return header. Its 22 columns map to indices 1 to 22 in list order.
 */
class SaleReturnInsertAdapter : EntityInsertAdapter<SaleReturnEntity>() {
  /**
   * OR ABORT means a repeated return id throws rather than overwriting the return.
   */
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `sale_returns` (`id`,`businessId`,`saleId`,`returnNumber`,`returnType`,`refundMethod`,`refundAmountMinor`,`reason`,`createdByUserId`,`occurredAt`,`createdAt`,`syncState`,`subtotalMinor`,`discountMinor`,`taxMinor`,`financialStatus`,`approvedByUserId`,`refundReference`,`creditReversalMinor`,`settledRefundMinor`,`storeCreditMinor`,`branchId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: SaleReturnEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.saleId)
    statement.bindText(4, entity.returnNumber)
    statement.bindText(5, entity.returnType)
    // refundMethod and reason are both required, so each needs a string.
    statement.bindText(6, entity.refundMethod)
    statement.bindLong(7, entity.refundAmountMinor)
    statement.bindText(8, entity.reason)
    statement.bindText(9, entity.createdByUserId)
    statement.bindLong(10, entity.occurredAt)
    statement.bindLong(11, entity.createdAt)
    statement.bindText(12, entity.syncState)
    statement.bindLong(13, entity.subtotalMinor)
    statement.bindLong(14, entity.discountMinor)
    statement.bindLong(15, entity.taxMinor)
    statement.bindText(16, entity.financialStatus)
    // approvedByUserId and refundReference are the only optional fields, and they become SQL NULL
    // when absent.
    val _tmpApprovedByUserId: String? = entity.approvedByUserId
    if (_tmpApprovedByUserId == null) {
      statement.bindNull(17)
    } else {
      statement.bindText(17, _tmpApprovedByUserId)
    }
    val _tmpRefundReference: String? = entity.refundReference
    if (_tmpRefundReference == null) {
      statement.bindNull(18)
    } else {
      statement.bindText(18, _tmpRefundReference)
    }
    // The three split amounts are bound as given, and nothing here checks them against
    // refundAmountMinor.
    statement.bindLong(19, entity.creditReversalMinor)
    statement.bindLong(20, entity.settledRefundMinor)
    statement.bindLong(21, entity.storeCreditMinor)
    statement.bindText(22, entity.branchId)
  }
}
