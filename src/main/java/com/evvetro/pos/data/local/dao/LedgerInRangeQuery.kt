package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity

/**
 * Returns every ledger entry of a business that the statement yields for the window from
 * startInclusive up to, but not including, endExclusive. Returns an empty list when nothing
 * matches.
 */
internal suspend fun queryLedgerInRange(
    connection: SQLiteConnection,
    sql: String,
    businessId: String,
    startInclusive: Long,
    endExclusive: Long,
): List<CustomerLedgerEntryEntity> {
    val statement = connection.prepare(sql)
    try {
        // There are seven placeholders, bound by position: businessId, then the two bounds, then
        // businessId four more times. The names mark a half-open window. A start of 1000 and an
        // end of 2000 cover 1000 through 1999, so a following window of 2000 to 3000 shares no
        // value with it.
        var param = 1
        statement.bindText(param++, businessId)
        statement.bindLong(param++, startInclusive)
        statement.bindLong(param++, endExclusive)
        statement.bindText(param++, businessId)
        statement.bindText(param++, businessId)
        statement.bindText(param++, businessId)
        statement.bindText(param++, businessId)
        // Indexes are resolved once, before the loop. Every name must exist in the result of sql,
        // or this throws.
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
        // Rows are kept in the order the statement returns them, so any ordering comes from sql.
        val _result = mutableListOf<CustomerLedgerEntryEntity>()
        while (statement.step()) {
            val _item = CustomerLedgerEntryEntity(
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
            _result.add(_item)
        }
        return _result
    } finally {
        // Runs on every exit, including a throw partway through the loop, which discards the
        // partly built list.
        statement.close()
    }
}
