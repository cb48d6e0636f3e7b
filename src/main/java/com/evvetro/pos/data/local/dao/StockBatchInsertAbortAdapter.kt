/*
 * Writes one StockBatchEntity as a row of stock_batches. createQuery supplies the seventeen-column
 * INSERT, and bind fills placeholders 1 to 17 in that same column order. Optional source, lot and
 * date fields become SQL NULL when absent, while cost, quantities, timestamps, status and
 * syncState are bound on every row.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.StockBatchEntity

@Suppress("RedundantVisibilityModifier", "UNCHECKED_CAST", 
    "REDUNDANT_PROJECTION", "USELESS_CAST")
public class StockBatchInsertAbortAdapter : EntityInsertAdapter<StockBatchEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `stock_batches` (`id`,`businessId`,`productId`,`sourceType`,`sourceId`,`lotNumber`,`manufacturedAt`,`expiryAt`,`unitCostMinor`,`originalQuantity`,`remainingQuantity`,`receivedAt`,`status`,`createdAt`,`updatedAt`,`syncState`,`branchId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: StockBatchEntity): Unit = with(statement) {
    bindText(1, entity.id)
    bindText(2, entity.businessId)
    bindText(3, entity.productId)
    bindText(4, entity.sourceType)
    val _tmpSourceId: String? = entity.sourceId
    if (_tmpSourceId == null) {
      bindNull(5)
    } else {
      bindText(5, _tmpSourceId)
    }
    val _tmpLotNumber: String? = entity.lotNumber
    if (_tmpLotNumber == null) {
      bindNull(6)
    } else {
      bindText(6, _tmpLotNumber)
    }
    // Dates are bound as plain Long values. Nothing here converts or validates them, so whatever
    // unit the entity holds is what lands in the column.
    val _tmpManufacturedAt: Long? = entity.manufacturedAt
    if (_tmpManufacturedAt == null) {
      bindNull(7)
    } else {
      bindLong(7, _tmpManufacturedAt)
    }
    val _tmpExpiryAt: Long? = entity.expiryAt
    if (_tmpExpiryAt == null) {
      bindNull(8)
    } else {
      bindLong(8, _tmpExpiryAt)
    }
    bindLong(9, entity.unitCostMinor)
    // Both quantities go in as REAL, and nothing here ties one to the other. For example,
    // remainingQuantity 7.5 against originalQuantity 10.0 is stored exactly as given.
    bindDouble(10, entity.originalQuantity)
    bindDouble(11, entity.remainingQuantity)
    bindLong(12, entity.receivedAt)
    bindText(13, entity.status)
    bindLong(14, entity.createdAt)
    bindLong(15, entity.updatedAt)
    bindText(16, entity.syncState)
    bindText(17, entity.branchId)
  }
}
