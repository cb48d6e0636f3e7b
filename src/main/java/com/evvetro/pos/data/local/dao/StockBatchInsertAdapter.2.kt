package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.StockBatchEntity

/**
 * Writes one row of `stock_batches`. A duplicate key aborts the insert instead of replacing the
 * batch.
 */
internal class StockBatchInsertAdapter() : EntityInsertAdapter<StockBatchEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `stock_batches` (`id`,`businessId`,`productId`,`sourceType`,`sourceId`,`lotNumber`,`manufacturedAt`,`expiryAt`,`unitCostMinor`,`originalQuantity`,`remainingQuantity`,`receivedAt`,`status`,`createdAt`,`updatedAt`,`syncState`,`branchId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: StockBatchEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.productId)
    statement.bindText(4, entity.sourceType)
    val _tmpsourceId: String? = entity.sourceId
    if (_tmpsourceId == null) {
      statement.bindNull(5)
    } else {
      statement.bindText(5, _tmpsourceId)
    }
    val _tmplotNumber: String? = entity.lotNumber
    if (_tmplotNumber == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmplotNumber)
    }
    // Dates are bound as longs. A batch without a manufacture or expiry date gets NULL rather than
    // 0, so 0 never stands in for a missing date.
    val _tmpmanufacturedAt: Long? = entity.manufacturedAt
    if (_tmpmanufacturedAt == null) {
      statement.bindNull(7)
    } else {
      statement.bindLong(7, _tmpmanufacturedAt)
    }
    val _tmpexpiryAt: Long? = entity.expiryAt
    if (_tmpexpiryAt == null) {
      statement.bindNull(8)
    } else {
      statement.bindLong(8, _tmpexpiryAt)
    }
    statement.bindLong(9, entity.unitCostMinor)
    // originalQuantity and remainingQuantity are bound independently. Nothing here keeps remaining
    // at or below original.
    statement.bindDouble(10, entity.originalQuantity)
    statement.bindDouble(11, entity.remainingQuantity)
    statement.bindLong(12, entity.receivedAt)
    statement.bindText(13, entity.status)
    statement.bindLong(14, entity.createdAt)
    statement.bindLong(15, entity.updatedAt)
    statement.bindText(16, entity.syncState)
    statement.bindText(17, entity.branchId)
  }
}
