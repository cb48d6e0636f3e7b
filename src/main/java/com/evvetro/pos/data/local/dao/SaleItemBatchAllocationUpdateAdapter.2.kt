package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.SaleItemBatchAllocationEntity

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class SaleItemBatchAllocationUpdateAdapter : EntityDeleteOrUpdateAdapter<SaleItemBatchAllocationEntity>() {
  /**
   * Seven SET placeholders come first, then the WHERE key at 8. An id matching no row changes
   * nothing.
   */
  protected override fun createQuery(): String =
      "UPDATE `sale_item_batch_allocations` SET `id` = ?,`saleItemId` = ?,`businessId` = ?,`stockBatchId` = ?,`quantity` = ?,`createdAt` = ?,`syncState` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: SaleItemBatchAllocationEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.saleItemId)
    statement.bindText(3, entity.businessId)
    statement.bindText(4, entity.stockBatchId)
    statement.bindDouble(5, entity.quantity)
    statement.bindLong(6, entity.createdAt)
    statement.bindText(7, entity.syncState)
    // The key is the same id bound at 1, so the row's id itself never changes.
    statement.bindText(8, entity.id)
  }
}
