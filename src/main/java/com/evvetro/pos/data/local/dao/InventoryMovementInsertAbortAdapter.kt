/*
 * Maps one InventoryMovementEntity onto a single row of inventory_movements. The base
 * EntityInsertAdapter takes the SQL from createQuery, and bind fills its fifteen numbered
 * placeholders from the entity before the statement runs. The column list and the bind indices
 * must therefore stay in the same order.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.InventoryMovementEntity

@Suppress("RedundantVisibilityModifier", "UNCHECKED_CAST", 
    "REDUNDANT_PROJECTION", "USELESS_CAST")
public class InventoryMovementInsertAbortAdapter : EntityInsertAdapter<InventoryMovementEntity>()
    {
  /**
   * With OR ABORT, a constraint failure undoes only this statement's changes and comes back as an
   * error, instead of replacing or quietly skipping a row.
   */
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `inventory_movements` (`id`,`businessId`,`productId`,`movementType`,`quantityDelta`,`unitCostMinor`,`referenceType`,`referenceId`,`note`,`createdByUserId`,`occurredAt`,`createdAt`,`syncState`,`stockBatchId`,`branchId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: InventoryMovementEntity): Unit = with(statement) {
    bindText(1, entity.id)
    bindText(2, entity.businessId)
    bindText(3, entity.productId)
    bindText(4, entity.movementType)
    // quantityDelta is written as a REAL, so fractional amounts keep their fraction and the sign
    // is stored as given.
    bindDouble(5, entity.quantityDelta)
    // Each nullable field is read into a local val so the null check can smart-cast it, and a null
    // is written as SQL NULL rather than a default.
    val _tmpUnitCostMinor: Long? = entity.unitCostMinor
    if (_tmpUnitCostMinor == null) {
      bindNull(6)
    } else {
      bindLong(6, _tmpUnitCostMinor)
    }
    val _tmpReferenceType: String? = entity.referenceType
    if (_tmpReferenceType == null) {
      bindNull(7)
    } else {
      bindText(7, _tmpReferenceType)
    }
    val _tmpReferenceId: String? = entity.referenceId
    if (_tmpReferenceId == null) {
      bindNull(8)
    } else {
      bindText(8, _tmpReferenceId)
    }
    val _tmpNote: String? = entity.note
    if (_tmpNote == null) {
      bindNull(9)
    } else {
      bindText(9, _tmpNote)
    }
    val _tmpCreatedByUserId: String? = entity.createdByUserId
    if (_tmpCreatedByUserId == null) {
      bindNull(10)
    } else {
      bindText(10, _tmpCreatedByUserId)
    }
    bindLong(11, entity.occurredAt)
    bindLong(12, entity.createdAt)
    bindText(13, entity.syncState)
    val _tmpStockBatchId: String? = entity.stockBatchId
    if (_tmpStockBatchId == null) {
      bindNull(14)
    } else {
      bindText(14, _tmpStockBatchId)
    }
    bindText(15, entity.branchId)
  }
}
