/*
 * Turns a SaleEntity into one row of the `sales` table. The insert machinery calls createQuery for
 * the SQL, then calls bind to fill its twenty positional parameters before the statement runs.
 * Each parameter must line up with its column in the column list.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.SaleEntity

class SaleInsertAdapter : EntityInsertAdapter<SaleEntity>() {
  /**
   * INSERT OR ABORT makes any constraint conflict fail the statement with an error, so an existing
   * row is neither replaced nor silently skipped.
   */
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `sales` (`id`,`businessId`,`saleNumber`,`cashierUserId`,`subtotalMinor`,`discountMinor`,`totalMinor`,`paymentMethod`,`amountPaidMinor`,`changeDueMinor`,`status`,`note`,`completedAt`,`createdAt`,`syncState`,`customerId`,`taxMinor`,`totalCostMinor`,`grossProfitMinor`,`branchId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  /**
   * Indexes start at 1 and follow the column order in createQuery, so adding a column means
   * changing both the SQL and every index after it.
   */
  protected override fun bind(statement: SQLiteStatement, entity: SaleEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.saleNumber)
    statement.bindText(4, entity.cashierUserId)
    statement.bindLong(5, entity.subtotalMinor)
    statement.bindLong(6, entity.discountMinor)
    statement.bindLong(7, entity.totalMinor)
    statement.bindText(8, entity.paymentMethod)
    statement.bindLong(9, entity.amountPaidMinor)
    statement.bindLong(10, entity.changeDueMinor)
    statement.bindText(11, entity.status)
    // Only note and customerId are nullable; a null is bound as SQL NULL rather than as text.
    val _tmpNote: String? = entity.note
    if (_tmpNote == null) {
      statement.bindNull(12)
    } else {
      statement.bindText(12, _tmpNote)
    }
    statement.bindLong(13, entity.completedAt)
    statement.bindLong(14, entity.createdAt)
    statement.bindText(15, entity.syncState)
    val _tmpCustomerId: String? = entity.customerId
    if (_tmpCustomerId == null) {
      statement.bindNull(16)
    } else {
      statement.bindText(16, _tmpCustomerId)
    }
    statement.bindLong(17, entity.taxMinor)
    statement.bindLong(18, entity.totalCostMinor)
    statement.bindLong(19, entity.grossProfitMinor)
    statement.bindText(20, entity.branchId)
  }
}
