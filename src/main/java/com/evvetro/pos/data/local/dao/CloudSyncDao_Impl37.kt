package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity

/**
 * Inserts one customer_ledger_entries row with all twenty columns. This is a plain INSERT with no
 * OR clause, so SQLite's default ABORT applies on any constraint conflict instead of replacing the
 * row.
 */
class CloudSyncDao_Impl37 : EntityInsertAdapter<CustomerLedgerEntryEntity>() {
  protected override fun createQuery(): String =
      "INSERT INTO `customer_ledger_entries` (`id`,`businessId`,`customerId`,`entryType`,`amountMinor`,`paymentMethod`,`referenceType`,`referenceId`,`note`,`createdByUserId`,`occurredAt`,`createdAt`,`syncState`,`saleId`,`referenceNumber`,`balanceAfterMinor`,`saleTotalMinor`,`initialPaymentMinor`,`openingCreditBalanceMinor`,`branchId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: CustomerLedgerEntryEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.customerId)
    statement.bindText(4, entity.entryType)
    statement.bindLong(5, entity.amountMinor)
    // Optional values are bound as SQL NULL rather than text. The nullable positions here are 6 to
    // 9, 14 and 15.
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
    val _tmpSaleId: String? = entity.saleId
    if (_tmpSaleId == null) {
      statement.bindNull(14)
    } else {
      statement.bindText(14, _tmpSaleId)
    }
    val _tmpReferenceNumber: String? = entity.referenceNumber
    if (_tmpReferenceNumber == null) {
      statement.bindNull(15)
    } else {
      statement.bindText(15, _tmpReferenceNumber)
    }
    // Amount columns are bound as Long, so they are stored as integers with no fractional part and
    // no rounding happens here.
    statement.bindLong(16, entity.balanceAfterMinor)
    statement.bindLong(17, entity.saleTotalMinor)
    statement.bindLong(18, entity.initialPaymentMinor)
    statement.bindLong(19, entity.openingCreditBalanceMinor)
    statement.bindText(20, entity.branchId)
  }
}
