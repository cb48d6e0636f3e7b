package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.SaleReturnItemBatchAllocationEntity

@Suppress("CUSTOM_SET_TYPE_PARAMETERS_COUNT_MISMATCH", "DEPRECATION", "REDUNDANT_PROJECTION", "RedundantVisibilityModifier")
public class SaleReturnItemBatchAllocationInsertAdapter :
    EntityInsertAdapter<SaleReturnItemBatchAllocationEntity>() {
  /**
   * The seven placeholders are filled by position 1 to 7 in bind(). Adding a column means changing
   * both this list and that order. A duplicate id aborts the insert.
   */
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `sale_return_item_batch_allocations` (`id`,`saleReturnItemId`,`businessId`,`stockBatchId`,`quantity`,`createdAt`,`syncState`) VALUES (?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: SaleReturnItemBatchAllocationEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.saleReturnItemId)
    statement.bindText(3, entity.businessId)
    statement.bindText(4, entity.stockBatchId)
    statement.bindDouble(5, entity.quantity)
    statement.bindLong(6, entity.createdAt)
    statement.bindText(7, entity.syncState)
  }
}
