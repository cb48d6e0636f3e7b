package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.StockTransferItemEntity

/**
 * Writes every column of a StockTransferItemEntity back to the row with the same id. Placeholders
 * run 1–14 for the SET list and 15 for the WHERE.
 */
internal class StockTransferItemUpdateAdapter() :
    EntityDeleteOrUpdateAdapter<StockTransferItemEntity>() {
  /**
   * The SET column order must match the bind indices below. Reordering one without the other
   * writes values into the wrong columns.
   */
  protected override fun createQuery(): String =
      "UPDATE `stock_transfer_items` SET `id` = ?,`businessId` = ?,`transferId` = ?,`productId` = ?,`quantity` = ?,`sourceStockBatchId` = ?,`destinationStockBatchId` = ?,`lotNumber` = ?,`manufacturedAt` = ?,`expiryAt` = ?,`unitCostMinor` = ?,`createdAt` = ?,`updatedAt` = ?,`syncState` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: StockTransferItemEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.transferId)
    statement.bindText(4, entity.productId)
    statement.bindDouble(5, entity.quantity)
    // Nullable columns are bound as SQL NULL, so a null field clears the stored value.
    val _tmpSourceStockBatchId: String? = entity.sourceStockBatchId
    if (_tmpSourceStockBatchId == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpSourceStockBatchId)
    }
    val _tmpDestinationStockBatchId: String? = entity.destinationStockBatchId
    if (_tmpDestinationStockBatchId == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpDestinationStockBatchId)
    }
    val _tmpLotNumber: String? = entity.lotNumber
    if (_tmpLotNumber == null) {
      statement.bindNull(8)
    } else {
      statement.bindText(8, _tmpLotNumber)
    }
    val _tmpManufacturedAt: Long? = entity.manufacturedAt
    if (_tmpManufacturedAt == null) {
      statement.bindNull(9)
    } else {
      statement.bindLong(9, _tmpManufacturedAt)
    }
    val _tmpExpiryAt: Long? = entity.expiryAt
    if (_tmpExpiryAt == null) {
      statement.bindNull(10)
    } else {
      statement.bindLong(10, _tmpExpiryAt)
    }
    statement.bindLong(11, entity.unitCostMinor)
    statement.bindLong(12, entity.createdAt)
    statement.bindLong(13, entity.updatedAt)
    statement.bindText(14, entity.syncState)
    // Index 15 is the WHERE key. It is the same id bound at index 1, so the row's id is rewritten
    // to itself.
    statement.bindText(15, entity.id)
  }
}
