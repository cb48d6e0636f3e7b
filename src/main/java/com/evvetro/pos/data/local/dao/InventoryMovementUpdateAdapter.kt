/*
 * Writes every column of an InventoryMovementEntity back to the inventory_movements row that has
 * the same id. createQuery gives an UPDATE with fifteen SET placeholders plus one in the WHERE
 * clause. bind fills them in column order, writing NULL for nullable fields that are null. id is
 * both set and matched from the same entity.id, so the row keeps its id. An entity whose id
 * matches no row updates nothing.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.InventoryMovementEntity

public class InventoryMovementUpdateAdapter : EntityDeleteOrUpdateAdapter<InventoryMovementEntity>()
    {
  protected override fun createQuery(): String =
      "UPDATE `inventory_movements` SET `id` = ?,`businessId` = ?,`productId` = ?,`movementType` = ?,`quantityDelta` = ?,`unitCostMinor` = ?,`referenceType` = ?,`referenceId` = ?,`note` = ?,`createdByUserId` = ?,`occurredAt` = ?,`createdAt` = ?,`syncState` = ?,`stockBatchId` = ?,`branchId` = ? WHERE `id` = ?"

  /**
   * Indices 1 to 15 mirror the binds in InventoryMovementInsertAdapter, so both adapters must be
   * changed together when the table's columns change.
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
    // Index 16 is the WHERE id = ? placeholder; it is bound last because it comes after all the
    // SET placeholders in the SQL.
    statement.bindText(16, entity.id)
  }
}
