/*
 * Builds one row of the `suppliers` table from a SupplierEntity. Room takes the
 * thirteen-placeholder INSERT from createQuery and then calls bind once per entity. Bind fills the
 * placeholders by 1-based position, in the same order as the SQL column list. OR ABORT makes a
 * constraint conflict fail the statement instead of replacing or ignoring the row.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.SupplierEntity

internal class SupplierEntityInsertAdapter : EntityInsertAdapter<SupplierEntity>() {
    protected override fun createQuery(): String = "INSERT OR ABORT INTO `suppliers` (`id`,`businessId`,`name`,`phone`,`email`,`address`,`contactPerson`,`note`,`isActive`,`createdAt`,`updatedAt`,`syncState`,`branchId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: SupplierEntity) {
        // Each index must stay in step with the column list in createQuery; shifting one without
        // the other writes values into the wrong columns.
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.businessId)
        statement.bindText(3, entity.name)
        // Optional text fields from phone through note bind SQL NULL when absent, so every
        // placeholder still gets a value.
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
        val _tmpContactPerson: String? = entity.contactPerson
        if (_tmpContactPerson == null) {
            statement.bindNull(7)
        } else {
            statement.bindText(7, _tmpContactPerson)
        }
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
            statement.bindNull(8)
        } else {
            statement.bindText(8, _tmpNote)
        }
        // The boolean is stored as an integer: true binds 1 and false binds 0.
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        statement.bindLong(10, entity.createdAt)
        statement.bindLong(11, entity.updatedAt)
        statement.bindText(12, entity.syncState)
        statement.bindText(13, entity.branchId)
    }
}
