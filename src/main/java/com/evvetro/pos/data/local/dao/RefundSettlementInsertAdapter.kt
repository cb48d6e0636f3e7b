/*
 * Inserts one refund_settlements row per entity. createQuery supplies a ten-column INSERT, and
 * bind fills it in order, using SQL NULL for a missing paymentMethod or referenceNumber.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.RefundSettlementEntity

public class RefundSettlementInsertAdapter() : EntityInsertAdapter<RefundSettlementEntity>() {
  protected override fun createQuery(): String =
      "INSERT INTO `refund_settlements` (`id`,`businessId`,`returnId`,`settlementType`,`paymentMethod`,`amountMinor`,`referenceNumber`,`createdAt`,`syncState`,`branchId`) VALUES (?,?,?,?,?,?,?,?,?,?)"

  /**
   * Indices 1 to 10 follow the column list in createQuery. Reordering either one without the other
   * would send values to the wrong columns.
   */
  protected override fun bind(statement: SQLiteStatement, entity: RefundSettlementEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.returnId)
    statement.bindText(4, entity.settlementType)
    // A null paymentMethod is stored as NULL rather than text, so readers of column 5 must allow
    // NULL.
    val _tmpPaymentMethod: String? = entity.paymentMethod
    if (_tmpPaymentMethod == null) {
      statement.bindNull(5)
    } else {
      statement.bindText(5, _tmpPaymentMethod)
    }
    // amountMinor is bound as a long, so the stored amount is a whole number.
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
