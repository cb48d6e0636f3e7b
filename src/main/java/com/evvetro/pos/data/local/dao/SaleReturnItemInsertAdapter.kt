/*
 * Inserts one SaleReturnItemEntity into sale_return_items: createQuery lists twenty-one columns,
 * and bind fills them by position in that order. Every field is bound directly, with no NULL
 * branches, so all twenty-one values are written on each insert. quantity and unitMultiplier go in
 * as doubles, the Minor amounts and createdAt as integers, and the rest as text.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.SaleReturnItemEntity

public class SaleReturnItemInsertAdapter : EntityInsertAdapter<SaleReturnItemEntity>() {
  protected override fun createQuery(): String =
      "INSERT INTO `sale_return_items` (`id`,`returnId`,`saleId`,`saleItemId`,`productId`,`productName`,`unitName`,`quantity`,`unitPriceMinor`,`refundMinor`,`createdAt`,`syncState`,`subtotalMinor`,`discountMinor`,`taxMinor`,`costMinor`,`returnToStock`,`disposition`,`saleUnit`,`unitMultiplier`,`priceTier`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: SaleReturnItemEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.returnId)
    statement.bindText(3, entity.saleId)
    statement.bindText(4, entity.saleItemId)
    statement.bindText(5, entity.productId)
    statement.bindText(6, entity.productName)
    statement.bindText(7, entity.unitName)
    statement.bindDouble(8, entity.quantity)
    statement.bindLong(9, entity.unitPriceMinor)
    statement.bindLong(10, entity.refundMinor)
    statement.bindLong(11, entity.createdAt)
    statement.bindText(12, entity.syncState)
    statement.bindLong(13, entity.subtotalMinor)
    statement.bindLong(14, entity.discountMinor)
    statement.bindLong(15, entity.taxMinor)
    statement.bindLong(16, entity.costMinor)
    // SQLite has no boolean type, so returnToStock is stored as an integer: true binds 1 and false
    // binds 0 at index 17.
    val _tmp: Int = if (entity.returnToStock) 1 else 0
    statement.bindLong(17, _tmp.toLong())
    statement.bindText(18, entity.disposition)
    statement.bindText(19, entity.saleUnit)
    statement.bindDouble(20, entity.unitMultiplier)
    statement.bindText(21, entity.priceTier)
  }
}
