package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.SaleReturnItemBatchAllocationEntity

import javax.annotation.processing.Generated

@Generated(value = ["androidx.room3.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL", "UNREACHABLE_CODE"])
internal class SaleReturnItemBatchAllocationUpdateAdapter : EntityDeleteOrUpdateAdapter<SaleReturnItemBatchAllocationEntity>()
    {
  protected override fun createQuery(): String =
      "UPDATE `sale_return_item_batch_allocations` SET `id` = ?,`saleReturnItemId` = ?,`businessId` = ?,`stockBatchId` = ?,`quantity` = ?,`createdAt` = ?,`syncState` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: SaleReturnItemBatchAllocationEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.saleReturnItemId)
    statement.bindText(3, entity.businessId)
    statement.bindText(4, entity.stockBatchId)
    statement.bindDouble(5, entity.quantity)
    statement.bindLong(6, entity.createdAt)
    statement.bindText(7, entity.syncState)
    statement.bindText(8, entity.id)
  }
}
