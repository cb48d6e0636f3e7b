package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.SupplierLedgerEntryEntity

/**
 * Binds a SupplierLedgerEntryEntity to the 17 placeholders. Each index matches the column at that
 * position in createQuery, so reordering either side misplaces values.
 */
internal class SupplierLedgerEntryInsertAdapter : EntityInsertAdapter<SupplierLedgerEntryEntity>() {
    /**
     * With OR ABORT, an entry whose id already exists fails instead of overwriting the earlier
     * entry.
     */
    protected override fun createQuery(): String = "INSERT OR ABORT INTO `supplier_ledger_entries` (`id`,`businessId`,`supplierId`,`entryType`,`amountMinor`,`paymentMethod`,`referenceType`,`referenceId`,`note`,`createdByUserId`,`occurredAt`,`createdAt`,`syncState`,`purchaseId`,`referenceNumber`,`balanceAfterMinor`,`branchId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: SupplierLedgerEntryEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.businessId)
        statement.bindText(3, entity.supplierId)
        statement.bindText(4, entity.entryType)
        // Amounts are bound as whole Long values, and nothing here scales or rounds them.
        // balanceAfterMinor at 16 is bound the same way.
        statement.bindLong(5, entity.amountMinor)
        // Optional fields that are null are written as SQL NULL. This applies to payment method,
        // references, note, purchaseId and referenceNumber.
        val _tmpPaymentMethod: String? = entity.paymentMethod
        if (_tmpPaymentMethod == null) {
            statement.bindNull(6)
        } else {
            statement.bindText(6, _tmpPaymentMethod)
        }
        val _tmpReferenceType: String? = entity.referenceType
        if (_tmpReferenceType == null) {
            statement.bindNull(7)
        } else {
            statement.bindText(7, _tmpReferenceType)
        }
        val _tmpReferenceId: String? = entity.referenceId
        if (_tmpReferenceId == null) {
            statement.bindNull(8)
        } else {
            statement.bindText(8, _tmpReferenceId)
        }
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
            statement.bindNull(9)
        } else {
            statement.bindText(9, _tmpNote)
        }
        statement.bindText(10, entity.createdByUserId)
        statement.bindLong(11, entity.occurredAt)
        statement.bindLong(12, entity.createdAt)
        statement.bindText(13, entity.syncState)
        val _tmpPurchaseId: String? = entity.purchaseId
        if (_tmpPurchaseId == null) {
            statement.bindNull(14)
        } else {
            statement.bindText(14, _tmpPurchaseId)
        }
        val _tmpReferenceNumber: String? = entity.referenceNumber
        if (_tmpReferenceNumber == null) {
            statement.bindNull(15)
        } else {
            statement.bindText(15, _tmpReferenceNumber)
        }
        statement.bindLong(16, entity.balanceAfterMinor)
        statement.bindText(17, entity.branchId)
    }
}
