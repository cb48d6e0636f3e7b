/*
 * Inserts one sale_items line per entity. createQuery holds a twenty-column INSERT, and bind fills
 * it with text, long and double values in column order. None of these fields is nullable, so no
 * placeholder is bound to NULL here.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.SaleItemEntity

public class SaleItemInsertAdapter() : EntityInsertAdapter<SaleItemEntity>() {
  protected override fun createQuery(): String =
      "INSERT INTO `sale_items` (`id`,`saleId`,`businessId`,`productId`,`productName`,`sku`,`unitName`,`quantity`,`unitPriceMinor`,`unitCostMinor`,`lineSubtotalMinor`,`discountMinor`,`lineTotalMinor`,`createdAt`,`syncState`,`lineTaxMinor`,`lineProfitMinor`,`saleUnit`,`unitMultiplier`,`priceTier`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  /**
   * Indices must match the column list in createQuery. With twenty columns, adding one in the
   * middle shifts every later index, so the SQL and the binds must change together.
   */
  protected override fun bind(statement: SQLiteStatement, entity: SaleItemEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.saleId)
    statement.bindText(3, entity.businessId)
    statement.bindText(4, entity.productId)
    statement.bindText(5, entity.productName)
    statement.bindText(6, entity.sku)
    statement.bindText(7, entity.unitName)
    // quantity is bound as a double, so fractional quantities are kept. The money fields that
    // follow are bound as whole-number longs.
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
    // unitMultiplier is also a double. It is bound between the text saleUnit and priceTier, at
    // index 19.
    statement.bindDouble(19, entity.unitMultiplier)
    statement.bindText(20, entity.priceTier)
  }
}
