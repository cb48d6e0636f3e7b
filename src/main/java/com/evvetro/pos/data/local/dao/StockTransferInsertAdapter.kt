/*
 * Inserts one StockTransferEntity into stock_transfers across fourteen columns. createQuery fixes
 * the column order and bind walks that order with indexes 1 to 14. It mixes plain text and long
 * binds with null checks on the four optional fields: note, dispatchedByUserId, receivedByUserId
 * and receivedAt. The base insert adapter prepares the SQL and invokes bind for each entity it
 * stores.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.StockTransferEntity

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class StockTransferInsertAdapter : EntityInsertAdapter<StockTransferEntity>() {
  protected override fun createQuery(): String =
      "INSERT INTO `stock_transfers` (`id`,`businessId`,`transferNumber`,`sourceBranchId`,`destinationBranchId`,`status`,`note`,`dispatchedByUserId`,`dispatchedAt`,`receivedByUserId`,`receivedAt`,`createdAt`,`updatedAt`,`syncState`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: StockTransferEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.transferNumber)
    statement.bindText(4, entity.sourceBranchId)
    statement.bindText(5, entity.destinationBranchId)
    statement.bindText(6, entity.status)
    // note and dispatchedByUserId may be null and are then stored as SQL NULL in slots 7 and 8.
    val _tmpNote: String? = entity.note
    if (_tmpNote == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpNote)
    }
    val _tmpDispatchedByUserId: String? = entity.dispatchedByUserId
    if (_tmpDispatchedByUserId == null) {
      statement.bindNull(8)
    } else {
      statement.bindText(8, _tmpDispatchedByUserId)
    }
    // dispatchedAt is bound straight as a long with no null check, unlike receivedAt below, so
    // every inserted transfer row gets a value in this column.
    statement.bindLong(9, entity.dispatchedAt)
    // The receiving side may be absent. A null receivedByUserId becomes NULL in slot 10, and a
    // null receivedAt becomes NULL in slot 11; otherwise its number is bound as a long.
    val _tmpReceivedByUserId: String? = entity.receivedByUserId
    if (_tmpReceivedByUserId == null) {
      statement.bindNull(10)
    } else {
      statement.bindText(10, _tmpReceivedByUserId)
    }
    val _tmpReceivedAt: Long? = entity.receivedAt
    if (_tmpReceivedAt == null) {
      statement.bindNull(11)
    } else {
      statement.bindLong(11, _tmpReceivedAt)
    }
    // createdAt, updatedAt and syncState always get values, in slots 12 to 14.
    statement.bindLong(12, entity.createdAt)
    statement.bindLong(13, entity.updatedAt)
    statement.bindText(14, entity.syncState)
  }
}
