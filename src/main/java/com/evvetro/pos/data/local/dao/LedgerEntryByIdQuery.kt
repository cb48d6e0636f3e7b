package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity

/**
 * Looks up one ledger entry of a business by id. Returns null when the statement yields no row.
 * The caller supplies sql, and its ? placeholders must match the bindings below.
 */
internal suspend fun queryLedgerEntryById(
    connection: SQLiteConnection,
    sql: String,
    businessId: String,
    entryId: String,
): CustomerLedgerEntryEntity? {
    // Closed in the finally block, so the statement is released even when binding or a column
    // lookup throws.
    val statement = connection.prepare(sql)
    try {
        // There are six placeholders, bound strictly by position. entryId goes to the second and
        // businessId to every other one. Adding or moving a ? in sql means changing this sequence
        // to match.
        var param = 1
        statement.bindText(param++, businessId)
        statement.bindText(param++, entryId)
        statement.bindText(param++, businessId)
        statement.bindText(param++, businessId)
        statement.bindText(param++, businessId)
        statement.bindText(param, businessId)
        // Each name must appear among the result columns of sql, or the lookup throws before any
        // row is read.
        val idColumnIndex = getColumnIndexOrThrow(statement, "id")
        val businessIdColumnIndex = getColumnIndexOrThrow(statement, "businessId")
        val customerIdColumnIndex = getColumnIndexOrThrow(statement, "customerId")
        val entryTypeColumnIndex = getColumnIndexOrThrow(statement, "entryType")
        val amountMinorColumnIndex = getColumnIndexOrThrow(statement, "amountMinor")
        val paymentMethodColumnIndex = getColumnIndexOrThrow(statement, "paymentMethod")
        val referenceTypeColumnIndex = getColumnIndexOrThrow(statement, "referenceType")
        val referenceIdColumnIndex = getColumnIndexOrThrow(statement, "referenceId")
        val noteColumnIndex = getColumnIndexOrThrow(statement, "note")
        val createdByUserIdColumnIndex = getColumnIndexOrThrow(statement, "createdByUserId")
        val occurredAtColumnIndex = getColumnIndexOrThrow(statement, "occurredAt")
        val createdAtColumnIndex = getColumnIndexOrThrow(statement, "createdAt")
        val syncStateColumnIndex = getColumnIndexOrThrow(statement, "syncState")
        val saleIdColumnIndex = getColumnIndexOrThrow(statement, "saleId")
        val referenceNumberColumnIndex = getColumnIndexOrThrow(statement, "referenceNumber")
        val balanceAfterMinorColumnIndex = getColumnIndexOrThrow(statement, "balanceAfterMinor")
        val saleTotalMinorColumnIndex = getColumnIndexOrThrow(statement, "saleTotalMinor")
        val initialPaymentMinorColumnIndex = getColumnIndexOrThrow(statement, "initialPaymentMinor")
        val openingCreditBalanceMinorColumnIndex = getColumnIndexOrThrow(statement, "openingCreditBalanceMinor")
        val branchIdColumnIndex = getColumnIndexOrThrow(statement, "branchId")
        // Only the first row is read, and any further rows are ignored.
        return if (statement.step()) {
            // Only the five columns checked with isNull are treated as nullable. The others are
            // read as present values.
            CustomerLedgerEntryEntity(
                id = statement.getText(idColumnIndex),
                businessId = statement.getText(businessIdColumnIndex),
                customerId = statement.getText(customerIdColumnIndex),
                entryType = statement.getText(entryTypeColumnIndex),
                amountMinor = statement.getLong(amountMinorColumnIndex),
                paymentMethod = if (statement.isNull(paymentMethodColumnIndex)) null else statement.getText(paymentMethodColumnIndex),
                referenceType = if (statement.isNull(referenceTypeColumnIndex)) null else statement.getText(referenceTypeColumnIndex),
                referenceId = if (statement.isNull(referenceIdColumnIndex)) null else statement.getText(referenceIdColumnIndex),
                note = if (statement.isNull(noteColumnIndex)) null else statement.getText(noteColumnIndex),
                createdByUserId = statement.getText(createdByUserIdColumnIndex),
                occurredAt = statement.getLong(occurredAtColumnIndex),
                createdAt = statement.getLong(createdAtColumnIndex),
                syncState = statement.getText(syncStateColumnIndex),
                saleId = if (statement.isNull(saleIdColumnIndex)) null else statement.getText(saleIdColumnIndex),
                referenceNumber = if (statement.isNull(referenceNumberColumnIndex)) null else statement.getText(referenceNumberColumnIndex),
                balanceAfterMinor = statement.getLong(balanceAfterMinorColumnIndex),
                saleTotalMinor = statement.getLong(saleTotalMinorColumnIndex),
                initialPaymentMinor = statement.getLong(initialPaymentMinorColumnIndex),
                openingCreditBalanceMinor = statement.getLong(openingCreditBalanceMinorColumnIndex),
                branchId = statement.getText(branchIdColumnIndex)
            )
        } else {
            null
        }
    } finally {
        statement.close()
    }
}
