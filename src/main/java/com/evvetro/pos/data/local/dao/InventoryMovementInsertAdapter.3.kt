package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.InventoryMovementEntity

/**
 * Records one stock change. quantityDelta is a Double, so partial units such as 1.5 can be
 * written.
 */
class InventoryMovementInsertAdapter : EntityInsertAdapter<InventoryMovementEntity>() {
  /**
   * OR ABORT means a repeated movement id throws instead of replacing the existing row.
   */
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `inventory_movements` (`id`,`businessId`,`productId`,`movementType`,`quantityDelta`,`unitCostMinor`,`referenceType`,`referenceId`,`note`,`createdByUserId`,`occurredAt`,`createdAt`,`syncState`,`stockBatchId`,`branchId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: InventoryMovementEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.productId)
    statement.bindText(4, entity.movementType)
    statement.bindDouble(5, entity.quantityDelta)
    // unitCostMinor is a nullable Long. Null becomes SQL NULL, not 0, so a missing cost stays
    // distinguishable from a zero cost.
    val _tmpUnitCostMinor: Long? = entity.unitCostMinor
    if (_tmpUnitCostMinor == null) {
      statement.bindNull(6)
    } else {
      statement.bindLong(6, _tmpUnitCostMinor)
    }
    val _tmpReferenceType: String? = entity.referenceType
    if (_tmpReferenceType == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpReferenceType)
    }
    val _tmpReferenceId: String? = entity.referenceId
    if (_tmpReferenceId == null) {
      statement.bindNull(8)
    } else {
      statement.bindText(8, _tmpReferenceId)
    }
    val _tmpNote: String? = entity.note
    if (_tmpNote == null) {
      statement.bindNull(9)
    } else {
      statement.bindText(9, _tmpNote)
    }
    val _tmpCreatedByUserId: String? = entity.createdByUserId
    if (_tmpCreatedByUserId == null) {
      statement.bindNull(10)
    } else {
      statement.bindText(10, _tmpCreatedByUserId)
    }
    statement.bindLong(11, entity.occurredAt)
    statement.bindLong(12, entity.createdAt)
    statement.bindText(13, entity.syncState)
    // stockBatchId is optional, and a movement not tied to a batch stores NULL.
    val _tmpStockBatchId: String? = entity.stockBatchId
    if (_tmpStockBatchId == null) {
      statement.bindNull(14)
    } else {
      statement.bindText(14, _tmpStockBatchId)
    }
    statement.bindText(15, entity.branchId)
  }
}
