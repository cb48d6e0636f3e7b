/*
 * Replaces the stored values of a refund_settlements row, looked up by id. createQuery gives an
 * UPDATE that sets ten columns plus an eleventh placeholder for the WHERE key. bind fills all
 * eleven from one entity.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.RefundSettlementEntity

public class RefundSettlementUpdateAdapter() : EntityDeleteOrUpdateAdapter<RefundSettlementEntity>()
    {
  protected override fun createQuery(): String =
      "UPDATE `refund_settlements` SET `id` = ?,`businessId` = ?,`returnId` = ?,`settlementType` = ?,`paymentMethod` = ?,`amountMinor` = ?,`referenceNumber` = ?,`createdAt` = ?,`syncState` = ?,`branchId` = ? WHERE `id` = ?"

  /**
   * The first ten binds mirror the insert adapter in the same column order. Optional fields that
   * are null are written as NULL, which clears any earlier value.
   */
  protected override fun bind(statement: SQLiteStatement, entity: RefundSettlementEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.returnId)
    statement.bindText(4, entity.settlementType)
    val _tmpPaymentMethod: String? = entity.paymentMethod
    if (_tmpPaymentMethod == null) {
      statement.bindNull(5)
    } else {
      statement.bindText(5, _tmpPaymentMethod)
    }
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
    // Placeholder 11 is the WHERE key, so the entity's id appears both here and at index 1. An id
    // with no matching row changes zero rows.
    statement.bindText(11, entity.id)
  }
}
