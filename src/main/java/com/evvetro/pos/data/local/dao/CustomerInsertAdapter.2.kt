package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.CustomerEntity

internal class CustomerInsertAdapter : EntityInsertAdapter<CustomerEntity>() {
  /**
   * Placeholders follow this column order, so bind() must use the same positions 1 to 13, and
   * adding a column means changing both. With OR ABORT, a constraint violation fails this
   * statement instead of replacing or skipping the row.
   */
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `customers` (`id`,`businessId`,`name`,`phone`,`email`,`address`,`note`,`creditLimitMinor`,`isActive`,`createdAt`,`updatedAt`,`syncState`,`branchId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: CustomerEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.name)
    // Each optional field binds SQL NULL when absent rather than some text value.
    val _tmpPhone: String? = entity.phone
    if (_tmpPhone == null) {
      statement.bindNull(4)
    } else {
      statement.bindText(4, _tmpPhone)
    }
    val _tmpEmail: String? = entity.email
    if (_tmpEmail == null) {
      statement.bindNull(5)
    } else {
      statement.bindText(5, _tmpEmail)
    }
    val _tmpAddress: String? = entity.address
    if (_tmpAddress == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpAddress)
    }
    val _tmpNote: String? = entity.note
    if (_tmpNote == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpNote)
    }
    statement.bindLong(8, entity.creditLimitMinor)
    // SQLite has no boolean type, so isActive is stored as 1 or 0.
    val _tmp: Int = if (entity.isActive) 1 else 0
    statement.bindLong(9, _tmp.toLong())
    statement.bindLong(10, entity.createdAt)
    statement.bindLong(11, entity.updatedAt)
    statement.bindText(12, entity.syncState)
    statement.bindText(13, entity.branchId)
  }
}
