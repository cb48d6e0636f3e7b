/*
 * Binds an InventoryMovementEntity into a single-row INSERT on the inventory_movements table, for
 * Room to run when the entity is inserted. createQuery supplies the SQL with fifteen positional
 * placeholders. bind fills them from the entity's fields in the same order as the column list,
 * writing NULL for each nullable field that is null. The statement has no conflict clause, so
 * SQLite's default ABORT applies if the row breaks a constraint.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.InventoryMovementEntity

public class InventoryMovementInsertAdapter : EntityInsertAdapter<InventoryMovementEntity>() {
  protected override fun createQuery(): String =
      "INSERT INTO `inventory_movements` (`id`,`businessId`,`productId`,`movementType`,`quantityDelta`,`unitCostMinor`,`referenceType`,`referenceId`,`note`,`createdByUserId`,`occurredAt`,`createdAt`,`syncState`,`stockBatchId`,`branchId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  /**
   * Placeholder indices are 1-based and follow the column list exactly: id is 1 and branchId is
   * 15. Adding a column means renumbering every bind after it, even though stockBatchId at 14 is
   * nullable and branchId after it is not.
   */
  protected override fun bind(statement: SQLiteStatement, entity: InventoryMovementEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.productId)
    statement.bindText(4, entity.movementType)
    statement.bindDouble(5, entity.quantityDelta)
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
    val _tmpStockBatchId: String? = entity.stockBatchId
    if (_tmpStockBatchId == null) {
      statement.bindNull(14)
    } else {
      statement.bindText(14, _tmpStockBatchId)
    }
    statement.bindText(15, entity.branchId)
  }
}
