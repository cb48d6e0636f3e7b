package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.SaleItemBatchAllocationEntity

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class SaleItemBatchAllocationInsertAdapter : EntityInsertAdapter<SaleItemBatchAllocationEntity>() {
  /**
   * The seven placeholders are matched by position to bind indexes 1 to 7. No column here is ever
   * bound as NULL.
   */
  protected override fun createQuery(): String =
      "INSERT INTO `sale_item_batch_allocations` (`id`,`saleItemId`,`businessId`,`stockBatchId`,`quantity`,`createdAt`,`syncState`) VALUES (?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: SaleItemBatchAllocationEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.saleItemId)
    statement.bindText(3, entity.businessId)
    statement.bindText(4, entity.stockBatchId)
    // quantity is bound as a double, so an allocation can hold part of a unit.
    statement.bindDouble(5, entity.quantity)
    statement.bindLong(6, entity.createdAt)
    statement.bindText(7, entity.syncState)
  }
}
