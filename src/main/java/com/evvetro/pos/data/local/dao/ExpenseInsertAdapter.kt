/*
 * Writes one ExpenseEntity as a new row in expenses. createQuery lists twenty columns with
 * matching placeholders, and bind fills them from the entity in that order. OR ABORT makes a
 * constraint conflict fail the statement rather than overwrite the row. The four reversal-related
 * properties are nullable and are written as SQL NULL when unset.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.ExpenseEntity

@Suppress("UNCHECKED_CAST", "REDUNDANT_PROJECTION", "REMOVAL", "FUNCTION_NAME")
public class ExpenseInsertAdapter : EntityInsertAdapter<ExpenseEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `expenses` (`id`,`businessId`,`categoryId`,`categoryName`,`amountMinor`,`paymentMethod`,`description`,`reference`,`note`,`spentAt`,`createdByUserId`,`createdAt`,`updatedAt`,`syncState`,`status`,`reversalOfExpenseId`,`reversedByUserId`,`reversedAt`,`reversalReason`,`branchId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  /**
   * Indexes 1 to 20 follow the column order of createQuery. A column added there needs its bind at
   * the same position here.
   */
  protected override fun bind(statement: SQLiteStatement, entity: ExpenseEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.categoryId)
    statement.bindText(4, entity.categoryName)
    // amountMinor is bound as an integer, so no floating-point value reaches the column.
    statement.bindLong(5, entity.amountMinor)
    statement.bindText(6, entity.paymentMethod)
    val _tmpDescription: String? = entity.description
    if (_tmpDescription == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpDescription)
    }
    val _tmpReference: String? = entity.reference
    if (_tmpReference == null) {
      statement.bindNull(8)
    } else {
      statement.bindText(8, _tmpReference)
    }
    val _tmpNote: String? = entity.note
    if (_tmpNote == null) {
      statement.bindNull(9)
    } else {
      statement.bindText(9, _tmpNote)
    }
    statement.bindLong(10, entity.spentAt)
    statement.bindText(11, entity.createdByUserId)
    statement.bindLong(12, entity.createdAt)
    statement.bindLong(13, entity.updatedAt)
    statement.bindText(14, entity.syncState)
    statement.bindText(15, entity.status)
    val _tmpReversalOfExpenseId: String? = entity.reversalOfExpenseId
    if (_tmpReversalOfExpenseId == null) {
      statement.bindNull(16)
    } else {
      statement.bindText(16, _tmpReversalOfExpenseId)
    }
    val _tmpReversedByUserId: String? = entity.reversedByUserId
    if (_tmpReversedByUserId == null) {
      statement.bindNull(17)
    } else {
      statement.bindText(17, _tmpReversedByUserId)
    }
    // reversedAt is a nullable Long rather than a String, so it uses bindLong when present and
    // bindNull otherwise.
    val _tmpReversedAt: Long? = entity.reversedAt
    if (_tmpReversedAt == null) {
      statement.bindNull(18)
    } else {
      statement.bindLong(18, _tmpReversedAt)
    }
    val _tmpReversalReason: String? = entity.reversalReason
    if (_tmpReversalReason == null) {
      statement.bindNull(19)
    } else {
      statement.bindText(19, _tmpReversalReason)
    }
    // branchId is non-nullable and is bound directly, unlike the optional fields before it.
    statement.bindText(20, entity.branchId)
  }
}
