package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.StockTransferEventEntity

@Suppress("RedundantVisibilityModifier", "UNCHECKED_CAST", 
    "REDUNDANT_PROJECTION", "USELESS_CAST")
/**
 * Rewrites every column of the row whose id matches the entity. If no row matches, zero rows
 * change and no error is raised.
 */
public class StockTransferEventUpdateAdapter : EntityDeleteOrUpdateAdapter<StockTransferEventEntity>()
    {
  protected override fun createQuery(): String =
      "UPDATE `stock_transfer_events` SET `id` = ?,`businessId` = ?,`transferId` = ?,`eventType` = ?,`branchId` = ?,`actorUserId` = ?,`note` = ?,`createdAt` = ?,`syncState` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement,
      entity: StockTransferEventEntity): Unit = with(statement) {
    bindText(1, entity.id)
    bindText(2, entity.businessId)
    bindText(3, entity.transferId)
    bindText(4, entity.eventType)
    bindText(5, entity.branchId)
    val _tmpActorUserId: String? = entity.actorUserId
    if (_tmpActorUserId == null) {
      bindNull(6)
    } else {
      bindText(6, _tmpActorUserId)
    }
    val _tmpNote: String? = entity.note
    if (_tmpNote == null) {
      bindNull(7)
    } else {
      bindText(7, _tmpNote)
    }
    bindLong(8, entity.createdAt)
    bindText(9, entity.syncState)
    // Position 10 feeds the WHERE clause, so the entity's id both selects the row and is written
    // back unchanged to it.
    bindText(10, entity.id)
  }
}
