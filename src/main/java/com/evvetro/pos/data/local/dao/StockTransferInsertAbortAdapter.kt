/*
 * Stores one StockTransferEntity as a row of stock_transfers. createQuery lists fourteen columns
 * and bind fills the matching placeholders. If a constraint fails, OR ABORT backs out this one
 * insert and reports an error.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.StockTransferEntity

@Suppress("RedundantVisibilityModifier", "UNCHECKED_CAST", 
    "REDUNDANT_PROJECTION", "USELESS_CAST")
public class StockTransferInsertAbortAdapter : EntityInsertAdapter<StockTransferEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `stock_transfers` (`id`,`businessId`,`transferNumber`,`sourceBranchId`,`destinationBranchId`,`status`,`note`,`dispatchedByUserId`,`dispatchedAt`,`receivedByUserId`,`receivedAt`,`createdAt`,`updatedAt`,`syncState`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: StockTransferEntity): Unit = with(statement) {
    bindText(1, entity.id)
    bindText(2, entity.businessId)
    bindText(3, entity.transferNumber)
    // Source and destination branch ids are bound separately with no comparison here, so a
    // transfer whose two branches match is written as given.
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
    // dispatchedAt is always bound as a Long. The dispatching user, the receiving user and
    // receivedAt may each be NULL, so a row can hold a dispatch time with no dispatcher.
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
  }
}
