/*
 * Binds one ExpenseCategoryEntity into the same seven-column insert as the ignore variant, but
 * with OR ABORT. A conflicting row makes the statement fail, so the caller sees an error instead
 * of a silent skip.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.ExpenseCategoryEntity

@Suppress("UNCHECKED_CAST", "REDUNDANT_PROJECTION", "REMOVAL", "FUNCTION_NAME")
public class ExpenseCategoryInsertAdapter : EntityInsertAdapter<ExpenseCategoryEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `expense_categories` (`id`,`businessId`,`name`,`isActive`,`createdAt`,`updatedAt`,`syncState`) VALUES (?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: ExpenseCategoryEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.name)
    // isActive becomes 1 or 0 because the column holds an integer.
    val _tmp: Int = if (entity.isActive) 1 else 0
    statement.bindLong(4, _tmp.toLong())
    statement.bindLong(5, entity.createdAt)
    statement.bindLong(6, entity.updatedAt)
    statement.bindText(7, entity.syncState)
  }
}
