package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.StockBatchEntity

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class StockBatchUpdateAdapter : EntityDeleteOrUpdateAdapter<StockBatchEntity>() {
  /**
   * The seventeen SET columns take placeholders 1 to 17 and the WHERE key takes 18. A column added
   * or moved here must be renumbered in bind.
   */
  protected override fun createQuery(): String =
      "UPDATE `stock_batches` SET `id` = ?,`businessId` = ?,`productId` = ?,`sourceType` = ?,`sourceId` = ?,`lotNumber` = ?,`manufacturedAt` = ?,`expiryAt` = ?,`unitCostMinor` = ?,`originalQuantity` = ?,`remainingQuantity` = ?,`receivedAt` = ?,`status` = ?,`createdAt` = ?,`updatedAt` = ?,`syncState` = ?,`branchId` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: StockBatchEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.productId)
    statement.bindText(4, entity.sourceType)
    // A null Kotlin value is stored as SQL NULL, so updating with a null clears what the column
    // held.
    val _tmpSourceId: String? = entity.sourceId
    if (_tmpSourceId == null) {
      statement.bindNull(5)
    } else {
      statement.bindText(5, _tmpSourceId)
    }
    val _tmpLotNumber: String? = entity.lotNumber
    if (_tmpLotNumber == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpLotNumber)
    }
    val _tmpManufacturedAt: Long? = entity.manufacturedAt
    if (_tmpManufacturedAt == null) {
      statement.bindNull(7)
    } else {
      statement.bindLong(7, _tmpManufacturedAt)
    }
    val _tmpExpiryAt: Long? = entity.expiryAt
    if (_tmpExpiryAt == null) {
      statement.bindNull(8)
    } else {
      statement.bindLong(8, _tmpExpiryAt)
    }
    statement.bindLong(9, entity.unitCostMinor)
    statement.bindDouble(10, entity.originalQuantity)
    statement.bindDouble(11, entity.remainingQuantity)
    statement.bindLong(12, entity.receivedAt)
    statement.bindText(13, entity.status)
    statement.bindLong(14, entity.createdAt)
    statement.bindLong(15, entity.updatedAt)
    statement.bindText(16, entity.syncState)
    statement.bindText(17, entity.branchId)
    // The same id fills the SET value at 1 and the WHERE key here, so the row always keeps its id.
    statement.bindText(18, entity.id)
  }
}
