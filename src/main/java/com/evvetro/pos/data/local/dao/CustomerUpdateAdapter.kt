/*
 * Binds a customer entity to an UPDATE that rewrites every listed column of the customers row
 * whose id matches. Placeholders 1 to 13 are the SET values in column order, and placeholder 14 is
 * the WHERE key, so the entity's id is bound twice.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.CustomerEntity

internal class CustomerUpdateAdapter : EntityDeleteOrUpdateAdapter<CustomerEntity>() {
  protected override fun createQuery(): String =
      "UPDATE OR ABORT `customers` SET `id` = ?,`businessId` = ?,`name` = ?,`phone` = ?,`email` = ?,`address` = ?,`note` = ?,`creditLimitMinor` = ?,`isActive` = ?,`createdAt` = ?,`updatedAt` = ?,`syncState` = ?,`branchId` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: CustomerEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.name)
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
    // The Boolean is stored as an integer, so an inactive customer binds 0 to isActive and an
    // active one binds 1.
    val _tmp: Int = if (entity.isActive) 1 else 0
    statement.bindLong(9, _tmp.toLong())
    statement.bindLong(10, entity.createdAt)
    statement.bindLong(11, entity.updatedAt)
    statement.bindText(12, entity.syncState)
    statement.bindText(13, entity.branchId)
    // This is the WHERE key and the same id bound at index 1, so an entity whose id has no stored
    // row updates nothing.
    statement.bindText(14, entity.id)
  }
}
