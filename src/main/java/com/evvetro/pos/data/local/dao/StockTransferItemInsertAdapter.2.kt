package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.StockTransferItemEntity

@Suppress("RedundantVisibilityModifier", "UNCHECKED_CAST", 
    "REDUNDANT_PROJECTION", "USELESS_CAST")
/**
 * A plain INSERT of a transfer line. SQLite's default conflict resolution is ABORT, so in effect
 * it matches the OR ABORT adapter.
 */
public class StockTransferItemInsertAdapter : EntityInsertAdapter<StockTransferItemEntity>()
    {
  protected override fun createQuery(): String =
      "INSERT INTO `stock_transfer_items` (`id`,`businessId`,`transferId`,`productId`,`quantity`,`sourceStockBatchId`,`destinationStockBatchId`,`lotNumber`,`manufacturedAt`,`expiryAt`,`unitCostMinor`,`createdAt`,`updatedAt`,`syncState`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement,
      entity: StockTransferItemEntity): Unit = with(statement) {
    bindText(1, entity.id)
    bindText(2, entity.businessId)
    bindText(3, entity.transferId)
    bindText(4, entity.productId)
    // Position 5 binds quantity as a double, so 2.5 stays 2.5. Values like 0.1 are kept only to
    // binary floating-point precision.
    bindDouble(5, entity.quantity)
    val _tmpSourceStockBatchId: String? = entity.sourceStockBatchId
    if (_tmpSourceStockBatchId == null) {
      bindNull(6)
    } else {
      bindText(6, _tmpSourceStockBatchId)
    }
    val _tmpDestinationStockBatchId: String? = entity.destinationStockBatchId
    if (_tmpDestinationStockBatchId == null) {
      bindNull(7)
    } else {
      bindText(7, _tmpDestinationStockBatchId)
    }
    val _tmpLotNumber: String? = entity.lotNumber
    // lotNumber, manufacturedAt and expiryAt are optional. When absent they are stored as SQL
    // NULL, not as empty text or zero.
    if (_tmpLotNumber == null) {
      bindNull(8)
    } else {
      bindText(8, _tmpLotNumber)
    }
    val _tmpManufacturedAt: Long? = entity.manufacturedAt
    if (_tmpManufacturedAt == null) {
      bindNull(9)
    } else {
      bindLong(9, _tmpManufacturedAt)
    }
    val _tmpExpiryAt: Long? = entity.expiryAt
    if (_tmpExpiryAt == null) {
      bindNull(10)
    } else {
      bindLong(10, _tmpExpiryAt)
    }
    bindLong(11, entity.unitCostMinor)
    bindLong(12, entity.createdAt)
    bindLong(13, entity.updatedAt)
    bindText(14, entity.syncState)
  }
}
