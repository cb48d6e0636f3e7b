package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.SaleReturnItemBatchAllocationEntity

public class SaleReturnItemBatchAllocationUpdateAdapter : EntityDeleteOrUpdateAdapter<SaleReturnItemBatchAllocationEntity>() {
  protected override fun createQuery(): String = "UPDATE `sale_return_item_batch_allocations` SET `id` = ?,`saleReturnItemId` = ?,`businessId` = ?,`stockBatchId` = ?,`quantity` = ?,`createdAt` = ?,`syncState` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: SaleReturnItemBatchAllocationEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.saleReturnItemId)
    statement.bindText(3, entity.businessId)
    statement.bindText(4, entity.stockBatchId)
    statement.bindDouble(5, entity.quantity)
    statement.bindLong(6, entity.createdAt)
    statement.bindText(7, entity.syncState)
    // Index 8 feeds the WHERE clause from the same id bound at 1, so the row is found by its id
    // and the id is never changed.
    statement.bindText(8, entity.id)
  }
}
