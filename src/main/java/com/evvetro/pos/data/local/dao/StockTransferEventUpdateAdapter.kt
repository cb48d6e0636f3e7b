/*
 * Rewrites an existing stock_transfer_events row from a StockTransferEventEntity. The nine SET
 * placeholders are bound in column order, the same way the insert adapter binds them. Parameter 10
 * carries the id for the WHERE clause. The base delete-or-update adapter prepares the statement
 * once and calls bind for each entity it updates.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.StockTransferEventEntity

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class StockTransferEventUpdateAdapter : EntityDeleteOrUpdateAdapter<StockTransferEventEntity>() {
  protected override fun createQuery(): String =
      "UPDATE `stock_transfer_events` SET `id` = ?,`businessId` = ?,`transferId` = ?,`eventType` = ?,`branchId` = ?,`actorUserId` = ?,`note` = ?,`createdAt` = ?,`syncState` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: StockTransferEventEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.transferId)
    statement.bindText(4, entity.eventType)
    statement.bindText(5, entity.branchId)
    // Nullable actor and note map to SQL NULL in slots 6 and 7, so an update can clear a value
    // that was set before.
    val _tmpActorUserId: String? = entity.actorUserId
    if (_tmpActorUserId == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpActorUserId)
    }
    val _tmpNote: String? = entity.note
    if (_tmpNote == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpNote)
    }
    statement.bindLong(8, entity.createdAt)
    statement.bindText(9, entity.syncState)
    // Slot 10 is the WHERE id. It uses the same id as slot 1, so the key column keeps its value.
    statement.bindText(10, entity.id)
  }
}
