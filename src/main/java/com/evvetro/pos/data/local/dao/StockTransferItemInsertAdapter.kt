/*
 * Inserts one StockTransferItemEntity into stock_transfer_items. createQuery names fourteen
 * columns, and bind fills them by position from the entity. It checks each of the five optional
 * fields (the two batch ids, lotNumber, manufacturedAt and expiryAt) for null, so a missing value
 * lands as SQL NULL rather than text or a number. The base insert adapter prepares this SQL and
 * then calls bind per entity, so the column list and the indexes must change together.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.StockTransferItemEntity

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class StockTransferItemInsertAdapter : EntityInsertAdapter<StockTransferItemEntity>() {
  protected override fun createQuery(): String =
      "INSERT INTO `stock_transfer_items` (`id`,`businessId`,`transferId`,`productId`,`quantity`,`sourceStockBatchId`,`destinationStockBatchId`,`lotNumber`,`manufacturedAt`,`expiryAt`,`unitCostMinor`,`createdAt`,`updatedAt`,`syncState`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: StockTransferItemEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.transferId)
    statement.bindText(4, entity.productId)
    // quantity is bound as a double. A fractional amount such as 2.5 is stored as written, not cut
    // down to an integer.
    statement.bindDouble(5, entity.quantity)
    // Either batch id may be null. An item with no source batch stores NULL in slot 6 and can
    // still name a destination batch in slot 7.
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
    // lotNumber, manufacturedAt and expiryAt are optional. Each null becomes SQL NULL in slots 8,
    // 9 and 10 respectively, while present dates are bound as longs.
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
    // unitCostMinor is bound as a 64-bit integer with no null check.
    statement.bindLong(11, entity.unitCostMinor)
    statement.bindLong(12, entity.createdAt)
    statement.bindLong(13, entity.updatedAt)
    statement.bindText(14, entity.syncState)
  }
}
