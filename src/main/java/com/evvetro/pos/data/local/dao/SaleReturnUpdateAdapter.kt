/*
 * Overwrites a sale_returns row with an entity's values, matched on id. createQuery gives an
 * UPDATE that sets twenty-two columns and has a twenty-third placeholder for the WHERE key. bind
 * fills all twenty-three from one entity.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.SaleReturnEntity

public class SaleReturnUpdateAdapter() : EntityDeleteOrUpdateAdapter<SaleReturnEntity>() {
  protected override fun createQuery(): String =
      "UPDATE `sale_returns` SET `id` = ?,`businessId` = ?,`saleId` = ?,`returnNumber` = ?,`returnType` = ?,`refundMethod` = ?,`refundAmountMinor` = ?,`reason` = ?,`createdByUserId` = ?,`occurredAt` = ?,`createdAt` = ?,`syncState` = ?,`subtotalMinor` = ?,`discountMinor` = ?,`taxMinor` = ?,`financialStatus` = ?,`approvedByUserId` = ?,`refundReference` = ?,`creditReversalMinor` = ?,`settledRefundMinor` = ?,`storeCreditMinor` = ?,`branchId` = ? WHERE `id` = ?"

  /**
   * The twenty-two SET binds use the same order and types as the insert adapter. Every column is
   * replaced, including the amounts and financialStatus, so the entity passed in must hold the
   * full current state.
   */
  protected override fun bind(statement: SQLiteStatement, entity: SaleReturnEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.saleId)
    statement.bindText(4, entity.returnNumber)
    statement.bindText(5, entity.returnType)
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
    // Binding NULL for an absent value clears the column on update. For example, an entity whose
    // refundReference is now null sets column 18 to NULL.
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
    statement.bindLong(19, entity.creditReversalMinor)
    statement.bindLong(20, entity.settledRefundMinor)
    statement.bindLong(21, entity.storeCreditMinor)
    statement.bindText(22, entity.branchId)
    // Placeholder 23 is the WHERE key. id is bound here and at index 1, so the row keeps the same
    // id. An id that matches no row changes nothing.
    statement.bindText(23, entity.id)
  }
}
