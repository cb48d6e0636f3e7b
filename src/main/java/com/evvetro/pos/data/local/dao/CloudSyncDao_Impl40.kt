package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.SupplierLedgerEntryEntity

/**
 * Rewrites a supplier_ledger_entries row by id. Bind indexes 1 to 17 follow the SET list order,
 * and index 18 is the WHERE id.
 */
class CloudSyncDao_Impl40 : EntityDeleteOrUpdateAdapter<SupplierLedgerEntryEntity>() {
  protected override fun createQuery(): String =
      "UPDATE `supplier_ledger_entries` SET `id` = ?,`businessId` = ?,`supplierId` = ?,`entryType` = ?,`amountMinor` = ?,`paymentMethod` = ?,`referenceType` = ?,`referenceId` = ?,`note` = ?,`createdByUserId` = ?,`occurredAt` = ?,`createdAt` = ?,`syncState` = ?,`purchaseId` = ?,`referenceNumber` = ?,`balanceAfterMinor` = ?,`branchId` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: SupplierLedgerEntryEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.supplierId)
    statement.bindText(4, entity.entryType)
    statement.bindLong(5, entity.amountMinor)
    // Each optional text column is checked for null and bound as SQL NULL. A null field therefore
    // clears the stored value rather than keeping the old one.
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
    // balanceAfterMinor is non-null and always overwritten. The stored balance becomes whatever
    // the entity carries.
    statement.bindLong(16, entity.balanceAfterMinor)
    statement.bindText(17, entity.branchId)
    statement.bindText(18, entity.id)
  }
}
