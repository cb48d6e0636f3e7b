/*
 * Inserts one PurchaseItemEntity into purchase_items; createQuery lists sixteen columns and bind
 * fills them by position in the same order. quantity and unitMultiplier are bound as doubles, so
 * fractional amounts are kept, while unitCostMinor and lineTotalMinor are integers. The last three
 * columns, purchaseQuantity, purchaseUnitCostMinor and stockBatchId, are nullable and get NULL
 * when unset.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.PurchaseItemEntity

public class PurchaseItemInsertAdapter : EntityInsertAdapter<PurchaseItemEntity>() {
  protected override fun createQuery(): String =
      "INSERT INTO `purchase_items` (`id`,`purchaseId`,`businessId`,`productId`,`productName`,`unitName`,`quantity`,`unitCostMinor`,`lineTotalMinor`,`createdAt`,`syncState`,`receivedUnit`,`unitMultiplier`,`purchaseQuantity`,`purchaseUnitCostMinor`,`stockBatchId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: PurchaseItemEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.purchaseId)
    statement.bindText(3, entity.businessId)
    statement.bindText(4, entity.productId)
    statement.bindText(5, entity.productName)
    statement.bindText(6, entity.unitName)
    statement.bindDouble(7, entity.quantity)
    statement.bindLong(8, entity.unitCostMinor)
    // lineTotalMinor is stored exactly as the entity holds it, because bind does not derive it
    // from quantity and unitCostMinor.
    statement.bindLong(9, entity.lineTotalMinor)
    statement.bindLong(10, entity.createdAt)
    statement.bindText(11, entity.syncState)
    statement.bindText(12, entity.receivedUnit)
    statement.bindDouble(13, entity.unitMultiplier)
    // A null purchaseQuantity is written as NULL rather than zero, so a reader can tell an unset
    // value from a real 0.0.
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
  }
}
