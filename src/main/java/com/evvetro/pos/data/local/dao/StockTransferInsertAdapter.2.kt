package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.StockTransferEntity

@Suppress("RedundantVisibilityModifier", "UNCHECKED_CAST", 
    "REDUNDANT_PROJECTION", "USELESS_CAST")
/**
 * A plain INSERT of a transfer. SQLite's default conflict resolution is ABORT, so a rejected row
 * fails the same way as with the OR ABORT adapter.
 */
public class StockTransferInsertAdapter : EntityInsertAdapter<StockTransferEntity>() {
  protected override fun createQuery(): String =
      "INSERT INTO `stock_transfers` (`id`,`businessId`,`transferNumber`,`sourceBranchId`,`destinationBranchId`,`status`,`note`,`dispatchedByUserId`,`dispatchedAt`,`receivedByUserId`,`receivedAt`,`createdAt`,`updatedAt`,`syncState`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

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
    // dispatchedAt is non-null and always bound, while receivedAt below may be NULL. A transfer
    // row can therefore exist with no receipt recorded.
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
