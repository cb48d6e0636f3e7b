/*
 * Writes a changed SupplierEntity over its existing `suppliers` row. createQuery supplies an
 * UPDATE that sets all thirteen columns. Bind fills placeholders 1–13 with the entity's values and
 * placeholder 14 with the id that the WHERE clause matches. Because the same id fills both the SET
 * value and the match key, an update rewrites only the row with the entity's own id and never
 * moves it to a new id. OR ABORT turns a constraint conflict into a failed statement.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.SupplierEntity

internal class SupplierEntityUpdateAdapter : EntityDeleteOrUpdateAdapter<SupplierEntity>() {
    protected override fun createQuery(): String = "UPDATE OR ABORT `suppliers` SET `id` = ?,`businessId` = ?,`name` = ?,`phone` = ?,`email` = ?,`address` = ?,`contactPerson` = ?,`note` = ?,`isActive` = ?,`createdAt` = ?,`updatedAt` = ?,`syncState` = ?,`branchId` = ? WHERE `id` = ?"

    /**
     * Positions 1–13 follow the SET list order exactly, and absent optional text becomes SQL NULL.
     */
    protected override fun bind(statement: SQLiteStatement, entity: SupplierEntity) {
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
        // isActive is stored as 1 or 0, the same encoding the insert adapter uses, so rows read
        // back consistently.
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        statement.bindLong(10, entity.createdAt)
        statement.bindLong(11, entity.updatedAt)
        statement.bindText(12, entity.syncState)
        statement.bindText(13, entity.branchId)
        // The id is bound a second time for the WHERE clause; if no row has this id, the update
        // changes zero rows.
        statement.bindText(14, entity.id)
    }
}
