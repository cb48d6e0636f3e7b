package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.SaleItemEntity

/**
 * Writes one sale line into `sale_items`. The 20 columns, 20 placeholders and 20 binds must stay
 * in the same order.
 */
class SaleItemInsertAdapter : EntityInsertAdapter<SaleItemEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `sale_items` (`id`,`saleId`,`businessId`,`productId`,`productName`,`sku`,`unitName`,`quantity`,`unitPriceMinor`,`unitCostMinor`,`lineSubtotalMinor`,`discountMinor`,`lineTotalMinor`,`createdAt`,`syncState`,`lineTaxMinor`,`lineProfitMinor`,`saleUnit`,`unitMultiplier`,`priceTier`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: SaleItemEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.saleId)
    statement.bindText(3, entity.businessId)
    statement.bindText(4, entity.productId)
    statement.bindText(5, entity.productName)
    statement.bindText(6, entity.sku)
    statement.bindText(7, entity.unitName)
    // quantity is a Double, so fractional amounts such as 0.5 are stored as REAL.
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
    // unitMultiplier is also a Double, unlike the Long money columns around it.
    statement.bindDouble(19, entity.unitMultiplier)
    statement.bindText(20, entity.priceTier)
  }
}
