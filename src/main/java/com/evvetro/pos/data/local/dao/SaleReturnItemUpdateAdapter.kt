/*
 * Rewrites the sale_return_items row that has the entity's id with all twenty-one of its fields.
 * createQuery returns the UPDATE. bind fills placeholders 1 to 21 exactly as
 * SaleReturnItemInsertAdapter does, then puts the id at index 22 for the WHERE clause. id is set
 * to the same value it is matched on, so the row's id stays the same, and an unknown id updates no
 * rows.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.SaleReturnItemEntity

public class SaleReturnItemUpdateAdapter : EntityDeleteOrUpdateAdapter<SaleReturnItemEntity>() {
  protected override fun createQuery(): String =
      "UPDATE `sale_return_items` SET `id` = ?,`returnId` = ?,`saleId` = ?,`saleItemId` = ?,`productId` = ?,`productName` = ?,`unitName` = ?,`quantity` = ?,`unitPriceMinor` = ?,`refundMinor` = ?,`createdAt` = ?,`syncState` = ?,`subtotalMinor` = ?,`discountMinor` = ?,`taxMinor` = ?,`costMinor` = ?,`returnToStock` = ?,`disposition` = ?,`saleUnit` = ?,`unitMultiplier` = ?,`priceTier` = ? WHERE `id` = ?"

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
    // returnToStock maps true to 1 and false to 0, the same encoding the insert adapter writes, so
    // rows from either path read alike.
    val _tmp: Int = if (entity.returnToStock) 1 else 0
    statement.bindLong(17, _tmp.toLong())
    statement.bindText(18, entity.disposition)
    statement.bindText(19, entity.saleUnit)
    statement.bindDouble(20, entity.unitMultiplier)
    statement.bindText(21, entity.priceTier)
    statement.bindText(22, entity.id)
  }
}
