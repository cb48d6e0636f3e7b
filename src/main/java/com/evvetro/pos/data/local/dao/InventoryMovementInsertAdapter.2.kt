package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.InventoryMovementEntity

/**
 * Writes one row of `inventory_movements`. A duplicate key aborts instead of replacing the
 * movement.
 */
internal class InventoryMovementInsertAdapter() : EntityInsertAdapter<InventoryMovementEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `inventory_movements` (`id`,`businessId`,`productId`,`movementType`,`quantityDelta`,`unitCostMinor`,`referenceType`,`referenceId`,`note`,`createdByUserId`,`occurredAt`,`createdAt`,`syncState`,`stockBatchId`,`branchId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  /**
   * Bind indexes 1 to 15 follow the column list in createQuery.
   */
  protected override fun bind(statement: SQLiteStatement, entity: InventoryMovementEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.productId)
    statement.bindText(4, entity.movementType)
    // quantityDelta is bound as a double exactly as given, sign included, with no rounding applied
    // here.
    statement.bindDouble(5, entity.quantityDelta)
    // Unit cost, the reference fields, note, creator and batch may be absent, and are then stored
    // as SQL NULL.
    val _tmpunitCostMinor: Long? = entity.unitCostMinor
    if (_tmpunitCostMinor == null) {
      statement.bindNull(6)
    } else {
      statement.bindLong(6, _tmpunitCostMinor)
    }
    val _tmpreferenceType: String? = entity.referenceType
    if (_tmpreferenceType == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpreferenceType)
    }
    val _tmpreferenceId: String? = entity.referenceId
    if (_tmpreferenceId == null) {
      statement.bindNull(8)
    } else {
      statement.bindText(8, _tmpreferenceId)
    }
    val _tmpnote: String? = entity.note
    if (_tmpnote == null) {
      statement.bindNull(9)
    } else {
      statement.bindText(9, _tmpnote)
    }
    val _tmpcreatedByUserId: String? = entity.createdByUserId
    if (_tmpcreatedByUserId == null) {
      statement.bindNull(10)
    } else {
      statement.bindText(10, _tmpcreatedByUserId)
    }
    statement.bindLong(11, entity.occurredAt)
    statement.bindLong(12, entity.createdAt)
    statement.bindText(13, entity.syncState)
    val _tmpstockBatchId: String? = entity.stockBatchId
    if (_tmpstockBatchId == null) {
      statement.bindNull(14)
    } else {
      statement.bindText(14, _tmpstockBatchId)
    }
    statement.bindText(15, entity.branchId)
  }
}
