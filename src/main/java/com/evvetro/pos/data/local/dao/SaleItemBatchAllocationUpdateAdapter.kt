package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.SaleItemBatchAllocationEntity

import javax.annotation.processing.Generated

@Generated(value = ["androidx.room3.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL", "UNREACHABLE_CODE"])
internal class SaleItemBatchAllocationUpdateAdapter : EntityDeleteOrUpdateAdapter<SaleItemBatchAllocationEntity>() {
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
    statement.bindText(8, entity.id)
  }
}
