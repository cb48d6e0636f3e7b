/*
 * Rewrites an existing sale_items row from an entity, matched by id. createQuery provides an
 * UPDATE that sets twenty columns plus a twenty-first placeholder for the WHERE key. bind fills
 * them with the same types and order as the insert adapter.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.SaleItemEntity

public class SaleItemUpdateAdapter() : EntityDeleteOrUpdateAdapter<SaleItemEntity>() {
  protected override fun createQuery(): String =
      "UPDATE `sale_items` SET `id` = ?,`saleId` = ?,`businessId` = ?,`productId` = ?,`productName` = ?,`sku` = ?,`unitName` = ?,`quantity` = ?,`unitPriceMinor` = ?,`unitCostMinor` = ?,`lineSubtotalMinor` = ?,`discountMinor` = ?,`lineTotalMinor` = ?,`createdAt` = ?,`syncState` = ?,`lineTaxMinor` = ?,`lineProfitMinor` = ?,`saleUnit` = ?,`unitMultiplier` = ?,`priceTier` = ? WHERE `id` = ?"

  /**
   * Every column, including the stored money totals, is overwritten from the entity as given. This
   * method does not recompute any of the line amounts.
   */
  protected override fun bind(statement: SQLiteStatement, entity: SaleItemEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.saleId)
    statement.bindText(3, entity.businessId)
    statement.bindText(4, entity.productId)
    statement.bindText(5, entity.productName)
    statement.bindText(6, entity.sku)
    statement.bindText(7, entity.unitName)
    // quantity and unitMultiplier (index 19) are doubles, and the money columns between and after
    // them are longs.
    statement.bindDouble(8, entity.quantity)
    statement.bindLong(9, entity.unitPriceMinor)
    statement.bindLong(10, entity.unitCostMinor)
    statement.bindLong(11, entity.lineSubtotalMinor)
    statement.bindLong(12, entity.discountMinor)
    statement.bindLong(13, entity.lineTotalMinor)
    statement.bindLong(14, entity.createdAt)
    statement.bindText(15, entity.syncState)
    statement.bindLong(16, entity.lineTaxMinor)
    statement.bindLong(17, entity.lineProfitMinor)
    statement.bindText(18, entity.saleUnit)
    statement.bindDouble(19, entity.unitMultiplier)
    statement.bindText(20, entity.priceTier)
    // Placeholder 21 is the WHERE key. The entity's id is bound here and at index 1, so the row
    // keeps its id. An unknown id updates nothing.
    statement.bindText(21, entity.id)
  }
}
