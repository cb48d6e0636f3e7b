/*
 * Records a supplier ledger entry by binding the seventeen fields of a SupplierLedgerEntryEntity
 * into an insert on supplier_ledger_entries. The amount and the balance after the entry are bound
 * as longs, together with the entry type and optional payment and reference details. purchaseId
 * can tie an entry to a purchase. Column order in createQuery and the indexes in bind must agree,
 * or values land in the wrong columns.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.SupplierLedgerEntryEntity

internal class SupplierLedgerEntryInsertAdapter() : EntityInsertAdapter<SupplierLedgerEntryEntity>()
    {
  /**
   * OR ABORT turns a constraint conflict, such as an id that is already present, into an error for
   * this insert instead of replacing the row.
   */
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `supplier_ledger_entries` (`id`,`businessId`,`supplierId`,`entryType`,`amountMinor`,`paymentMethod`,`referenceType`,`referenceId`,`note`,`createdByUserId`,`occurredAt`,`createdAt`,`syncState`,`purchaseId`,`referenceNumber`,`balanceAfterMinor`,`branchId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: SupplierLedgerEntryEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.supplierId)
    statement.bindText(4, entity.entryType)
    statement.bindLong(5, entity.amountMinor)
    // Six fields are optional: paymentMethod, the two reference fields, note, purchaseId and
    // referenceNumber. Each null is bound as SQL NULL, and a non-null value is bound as text.
    val _tmppaymentMethod: String? = entity.paymentMethod
    if (_tmppaymentMethod == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmppaymentMethod)
    }
    val _tmpreferenceType: String? = entity.referenceType
    if (_tmpreferenceType == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpreferenceType)
    }
    val _tmpreferenceId: String? = entity.referenceId
    if (_tmpreferenceId == null) {
      statement.bindNull(8)
    } else {
      statement.bindText(8, _tmpreferenceId)
    }
    val _tmpnote: String? = entity.note
    if (_tmpnote == null) {
      statement.bindNull(9)
    } else {
      statement.bindText(9, _tmpnote)
    }
    statement.bindText(10, entity.createdByUserId)
    statement.bindLong(11, entity.occurredAt)
    statement.bindLong(12, entity.createdAt)
    statement.bindText(13, entity.syncState)
    val _tmppurchaseId: String? = entity.purchaseId
    if (_tmppurchaseId == null) {
      statement.bindNull(14)
    } else {
      statement.bindText(14, _tmppurchaseId)
    }
    val _tmpreferenceNumber: String? = entity.referenceNumber
    if (_tmpreferenceNumber == null) {
      statement.bindNull(15)
    } else {
      statement.bindText(15, _tmpreferenceNumber)
    }
    // bind stores balanceAfterMinor exactly as given and computes no running balance itself.
    statement.bindLong(16, entity.balanceAfterMinor)
    statement.bindText(17, entity.branchId)
  }
}
