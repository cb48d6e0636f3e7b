package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.RefundSettlementEntity

class RefundSettlementInsertAdapter : EntityInsertAdapter<RefundSettlementEntity>() {
  /**
   * OR ABORT means inserting a settlement whose id already exists throws instead of replacing the
   * row.
   */
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `refund_settlements` (`id`,`businessId`,`returnId`,`settlementType`,`paymentMethod`,`amountMinor`,`referenceNumber`,`createdAt`,`syncState`,`branchId`) VALUES (?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: RefundSettlementEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.returnId)
    statement.bindText(4, entity.settlementType)
    // paymentMethod and referenceNumber may both be absent, and each then becomes SQL NULL in its
    // column.
    val _tmpPaymentMethod: String? = entity.paymentMethod
    if (_tmpPaymentMethod == null) {
      statement.bindNull(5)
    } else {
      statement.bindText(5, _tmpPaymentMethod)
    }
    // The amount goes in as a whole Long, with no rounding.
    statement.bindLong(6, entity.amountMinor)
    val _tmpReferenceNumber: String? = entity.referenceNumber
    if (_tmpReferenceNumber == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpReferenceNumber)
    }
    statement.bindLong(8, entity.createdAt)
    statement.bindText(9, entity.syncState)
    statement.bindText(10, entity.branchId)
  }
}
