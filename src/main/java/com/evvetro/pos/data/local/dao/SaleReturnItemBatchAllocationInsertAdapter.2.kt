package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.SaleReturnItemBatchAllocationEntity

public class SaleReturnItemBatchAllocationInsertAdapter : EntityInsertAdapter<SaleReturnItemBatchAllocationEntity>() {
  /**
   * The column list and the seven placeholders line up with bind indices 1 to 7, so a column can
   * only be reordered here if its bind index is renumbered too.
   */
  protected override fun createQuery(): String = "INSERT INTO `sale_return_item_batch_allocations` (`id`,`saleReturnItemId`,`businessId`,`stockBatchId`,`quantity`,`createdAt`,`syncState`) VALUES (?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: SaleReturnItemBatchAllocationEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.saleReturnItemId)
    statement.bindText(3, entity.businessId)
    statement.bindText(4, entity.stockBatchId)
    // quantity is bound as a REAL, so fractional amounts are kept.
    statement.bindDouble(5, entity.quantity)
    statement.bindLong(6, entity.createdAt)
    statement.bindText(7, entity.syncState)
  }
}
