package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.StockTransferEntity

@Suppress("RedundantVisibilityModifier", "UNCHECKED_CAST", 
    "REDUNDANT_PROJECTION", "USELESS_CAST")
/**
 * Overwrites all fourteen columns of the transfer whose id matches. A field left null on the
 * entity, such as note, clears the stored value rather than keeping it.
 */
public class StockTransferUpdateAdapter : EntityDeleteOrUpdateAdapter<StockTransferEntity>()
    {
  protected override fun createQuery(): String =
      "UPDATE `stock_transfers` SET `id` = ?,`businessId` = ?,`transferNumber` = ?,`sourceBranchId` = ?,`destinationBranchId` = ?,`status` = ?,`note` = ?,`dispatchedByUserId` = ?,`dispatchedAt` = ?,`receivedByUserId` = ?,`receivedAt` = ?,`createdAt` = ?,`updatedAt` = ?,`syncState` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: StockTransferEntity): Unit = with(statement) {
    bindText(1, entity.id)
    bindText(2, entity.businessId)
    bindText(3, entity.transferNumber)
    bindText(4, entity.sourceBranchId)
    bindText(5, entity.destinationBranchId)
    bindText(6, entity.status)
    val _tmpNote: String? = entity.note
    if (_tmpNote == null) {
      bindNull(7)
    } else {
      bindText(7, _tmpNote)
    }
    val _tmpDispatchedByUserId: String? = entity.dispatchedByUserId
    if (_tmpDispatchedByUserId == null) {
      bindNull(8)
    } else {
      bindText(8, _tmpDispatchedByUserId)
    }
    bindLong(9, entity.dispatchedAt)
    val _tmpReceivedByUserId: String? = entity.receivedByUserId
    if (_tmpReceivedByUserId == null) {
      bindNull(10)
    } else {
      bindText(10, _tmpReceivedByUserId)
    }
    val _tmpReceivedAt: Long? = entity.receivedAt
    if (_tmpReceivedAt == null) {
      bindNull(11)
    } else {
      bindLong(11, _tmpReceivedAt)
    }
    bindLong(12, entity.createdAt)
    bindLong(13, entity.updatedAt)
    bindText(14, entity.syncState)
    // Position 15 is the WHERE id. If no row has this id, nothing changes and no error is raised,
    // so a missing transfer goes unnoticed by this statement.
    bindText(15, entity.id)
  }
}
