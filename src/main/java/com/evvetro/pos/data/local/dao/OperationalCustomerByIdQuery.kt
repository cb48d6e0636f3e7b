package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.evvetro.pos.data.local.entity.CustomerEntity

/**
 * Looks up one customer of a business by id. Returns null when the statement yields no row, and
 * ignores any rows after the first.
 */
internal suspend fun queryOperationalCustomerById(
    connection: SQLiteConnection,
    sql: String,
    businessId: String,
    customerId: String,
): CustomerEntity? {
    val statement = connection.prepare(sql)
    try {
        // There are four placeholders, bound by position: businessId, customerId, then businessId
        // twice more. This sequence must track the ? order in sql.
        var param = 1
        statement.bindText(param++, businessId)
        statement.bindText(param++, customerId)
        statement.bindText(param++, businessId)
        statement.bindText(param, businessId)
        // Every name must be a result column of sql, or the lookup throws before the row is read.
        val idColumnIndex = getColumnIndexOrThrow(statement, "id")
        val businessIdColumnIndex = getColumnIndexOrThrow(statement, "businessId")
        val nameColumnIndex = getColumnIndexOrThrow(statement, "name")
        val phoneColumnIndex = getColumnIndexOrThrow(statement, "phone")
        val emailColumnIndex = getColumnIndexOrThrow(statement, "email")
        val addressColumnIndex = getColumnIndexOrThrow(statement, "address")
        val noteColumnIndex = getColumnIndexOrThrow(statement, "note")
        val creditLimitMinorColumnIndex = getColumnIndexOrThrow(statement, "creditLimitMinor")
        val isActiveColumnIndex = getColumnIndexOrThrow(statement, "isActive")
        val createdAtColumnIndex = getColumnIndexOrThrow(statement, "createdAt")
        val updatedAtColumnIndex = getColumnIndexOrThrow(statement, "updatedAt")
        val syncStateColumnIndex = getColumnIndexOrThrow(statement, "syncState")
        val branchIdColumnIndex = getColumnIndexOrThrow(statement, "branchId")
        return if (statement.step()) {
            // isActive is stored as an integer, where 0 reads as false and 1 as true.
            CustomerEntity(
                id = statement.getText(idColumnIndex),
                businessId = statement.getText(businessIdColumnIndex),
                name = statement.getText(nameColumnIndex),
                phone = if (statement.isNull(phoneColumnIndex)) null else statement.getText(phoneColumnIndex),
                email = if (statement.isNull(emailColumnIndex)) null else statement.getText(emailColumnIndex),
                address = if (statement.isNull(addressColumnIndex)) null else statement.getText(addressColumnIndex),
                note = if (statement.isNull(noteColumnIndex)) null else statement.getText(noteColumnIndex),
                creditLimitMinor = statement.getLong(creditLimitMinorColumnIndex),
                isActive = statement.getLong(isActiveColumnIndex).toInt() != 0,
                createdAt = statement.getLong(createdAtColumnIndex),
                updatedAt = statement.getLong(updatedAtColumnIndex),
                syncState = statement.getText(syncStateColumnIndex),
                branchId = statement.getText(branchIdColumnIndex)
            )
        } else {
            null
        }
    } finally {
        // Closed on every path, including a failed bind or a missing column.
        statement.close()
    }
}
