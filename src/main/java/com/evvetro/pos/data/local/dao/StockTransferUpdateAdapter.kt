/*
 * Updates a stock_transfers row from a StockTransferEntity. The fourteen SET placeholders follow
 * createQuery's column order, and the id is bound again as parameter 15 to select the row. The
 * four optional fields are null-checked so that a null becomes SQL NULL. The base delete-or-update
 * adapter prepares this UPDATE and calls bind for each entity passed in.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.StockTransferEntity

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class StockTransferUpdateAdapter : EntityDeleteOrUpdateAdapter<StockTransferEntity>() {
  protected override fun createQuery(): String =
      "UPDATE `stock_transfers` SET `id` = ?,`businessId` = ?,`transferNumber` = ?,`sourceBranchId` = ?,`destinationBranchId` = ?,`status` = ?,`note` = ?,`dispatchedByUserId` = ?,`dispatchedAt` = ?,`receivedByUserId` = ?,`receivedAt` = ?,`createdAt` = ?,`updatedAt` = ?,`syncState` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: StockTransferEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.transferNumber)
    statement.bindText(4, entity.sourceBranchId)
    statement.bindText(5, entity.destinationBranchId)
    statement.bindText(6, entity.status)
    // A null note or dispatchedByUserId writes NULL into slots 7 and 8, clearing any earlier
    // value.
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
    // dispatchedAt has no null branch, so every update writes a concrete value into this column.
    statement.bindLong(9, entity.dispatchedAt)
    val _tmpReceivedByUserId: String? = entity.receivedByUserId
    if (_tmpReceivedByUserId == null) {
      statement.bindNull(10)
    } else {
      statement.bindText(10, _tmpReceivedByUserId)
    }
    // receivedAt is a nullable Long. While it is null, slot 11 holds NULL; once it is set, the
    // number is bound as a long.
    val _tmpReceivedAt: Long? = entity.receivedAt
    if (_tmpReceivedAt == null) {
      statement.bindNull(11)
    } else {
      statement.bindLong(11, _tmpReceivedAt)
    }
    statement.bindLong(12, entity.createdAt)
    statement.bindLong(13, entity.updatedAt)
    statement.bindText(14, entity.syncState)
    // The id is bound again as the WHERE parameter, matching the key bound in slot 1.
    statement.bindText(15, entity.id)
  }
}
