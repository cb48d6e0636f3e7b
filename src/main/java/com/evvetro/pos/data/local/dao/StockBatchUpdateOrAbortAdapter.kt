package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.StockBatchEntity

import javax.annotation.processing.Generated

@Generated(value = ["androidx.room3.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL", "UNREACHABLE_CODE"])
internal class StockBatchUpdateOrAbortAdapter : EntityDeleteOrUpdateAdapter<StockBatchEntity>() {
  protected override fun createQuery(): String =
      "UPDATE OR ABORT `stock_batches` SET `id` = ?,`businessId` = ?,`productId` = ?,`sourceType` = ?,`sourceId` = ?,`lotNumber` = ?,`manufacturedAt` = ?,`expiryAt` = ?,`unitCostMinor` = ?,`originalQuantity` = ?,`remainingQuantity` = ?,`receivedAt` = ?,`status` = ?,`createdAt` = ?,`updatedAt` = ?,`syncState` = ?,`branchId` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: StockBatchEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.productId)
    statement.bindText(4, entity.sourceType)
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
    statement.bindText(18, entity.id)
  }
}
