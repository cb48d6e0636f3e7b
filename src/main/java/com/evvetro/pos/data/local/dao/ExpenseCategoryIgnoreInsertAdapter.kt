/*
 * Binds one ExpenseCategoryEntity into a seven-column insert on expense_categories using OR
 * IGNORE. A row that conflicts with a table constraint is skipped without an error, and the stored
 * row stays unchanged.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.ExpenseCategoryEntity

@Suppress("UNCHECKED_CAST", "REDUNDANT_PROJECTION", "REMOVAL", "FUNCTION_NAME")
public class ExpenseCategoryIgnoreInsertAdapter : EntityInsertAdapter<ExpenseCategoryEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR IGNORE INTO `expense_categories` (`id`,`businessId`,`name`,`isActive`,`createdAt`,`updatedAt`,`syncState`) VALUES (?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: ExpenseCategoryEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.name)
    // SQLite has no boolean column type, so isActive is stored as the integer 1 for true and 0 for
    // false.
    val _tmp: Int = if (entity.isActive) 1 else 0
    statement.bindLong(4, _tmp.toLong())
    statement.bindLong(5, entity.createdAt)
    statement.bindLong(6, entity.updatedAt)
    statement.bindText(7, entity.syncState)
  }
}
