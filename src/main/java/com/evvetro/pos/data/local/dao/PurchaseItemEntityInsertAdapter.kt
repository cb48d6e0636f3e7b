/*
 * Writes one purchase line into purchase_items by binding the sixteen fields of a
 * PurchaseItemEntity to the placeholders of a fixed insert statement. Quantity and unitMultiplier
 * are bound as doubles, while costs, totals and createdAt are bound as longs. purchaseId links
 * each line to its purchase row. The placeholder indexes in bind must follow the column order in
 * createQuery.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.PurchaseItemEntity

internal class PurchaseItemEntityInsertAdapter() : EntityInsertAdapter<PurchaseItemEntity>() {
  /**
   * OR ABORT makes a conflicting row, for example a repeated id, fail the insert with an error
   * instead of overwriting the existing row.
   */
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `purchase_items` (`id`,`purchaseId`,`businessId`,`productId`,`productName`,`unitName`,`quantity`,`unitCostMinor`,`lineTotalMinor`,`createdAt`,`syncState`,`receivedUnit`,`unitMultiplier`,`purchaseQuantity`,`purchaseUnitCostMinor`,`stockBatchId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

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
    // The last three columns may hold no value, so a null is bound as SQL NULL and any other value
    // is bound with its own type.
    val _tmppurchaseQuantity: Double? = entity.purchaseQuantity
    if (_tmppurchaseQuantity == null) {
      statement.bindNull(14)
    } else {
      statement.bindDouble(14, _tmppurchaseQuantity)
    }
    val _tmppurchaseUnitCostMinor: Long? = entity.purchaseUnitCostMinor
    if (_tmppurchaseUnitCostMinor == null) {
      statement.bindNull(15)
    } else {
      statement.bindLong(15, _tmppurchaseUnitCostMinor)
    }
    val _tmpstockBatchId: String? = entity.stockBatchId
    if (_tmpstockBatchId == null) {
      statement.bindNull(16)
    } else {
      statement.bindText(16, _tmpstockBatchId)
    }
  }
}
