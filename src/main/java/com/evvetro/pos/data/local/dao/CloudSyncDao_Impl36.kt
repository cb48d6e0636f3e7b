package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.PurchaseItemEntity

/**
 * Writes every column of a purchase_items row whose id matches. If no row has that id, zero rows
 * change and nothing is inserted.
 */
class CloudSyncDao_Impl36 : EntityDeleteOrUpdateAdapter<PurchaseItemEntity>() {
  protected override fun createQuery(): String =
      "UPDATE `purchase_items` SET `id` = ?,`purchaseId` = ?,`businessId` = ?,`productId` = ?,`productName` = ?,`unitName` = ?,`quantity` = ?,`unitCostMinor` = ?,`lineTotalMinor` = ?,`createdAt` = ?,`syncState` = ?,`receivedUnit` = ?,`unitMultiplier` = ?,`purchaseQuantity` = ?,`purchaseUnitCostMinor` = ?,`stockBatchId` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: PurchaseItemEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.purchaseId)
    statement.bindText(3, entity.businessId)
    statement.bindText(4, entity.productId)
    statement.bindText(5, entity.productName)
    statement.bindText(6, entity.unitName)
    statement.bindDouble(7, entity.quantity)
    statement.bindLong(8, entity.unitCostMinor)
    statement.bindLong(9, entity.lineTotalMinor)
    statement.bindLong(10, entity.createdAt)
    statement.bindText(11, entity.syncState)
    statement.bindText(12, entity.receivedUnit)
    statement.bindDouble(13, entity.unitMultiplier)
    // This is bind position 14. Indexes must follow the column order in the query above, so adding
    // a column means renumbering every later bind.
    val _tmpPurchaseQuantity: Double? = entity.purchaseQuantity
    if (_tmpPurchaseQuantity == null) {
      statement.bindNull(14)
    } else {
      statement.bindDouble(14, _tmpPurchaseQuantity)
    }
    val _tmpPurchaseUnitCostMinor: Long? = entity.purchaseUnitCostMinor
    if (_tmpPurchaseUnitCostMinor == null) {
      statement.bindNull(15)
    } else {
      statement.bindLong(15, _tmpPurchaseUnitCostMinor)
    }
    val _tmpStockBatchId: String? = entity.stockBatchId
    if (_tmpStockBatchId == null) {
      statement.bindNull(16)
    } else {
      statement.bindText(16, _tmpStockBatchId)
    }
    // Index 17 fills the WHERE clause. The id is bound twice: once in the SET list and once to
    // select the row.
    statement.bindText(17, entity.id)
  }
}
