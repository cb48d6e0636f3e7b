package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity

/**
 * Updates a customer_ledger_entries row in place by id. All twenty columns are overwritten,
 * including the nullable ones, so a null field in the entity clears the stored value.
 */
class CloudSyncDao_Impl38 : EntityDeleteOrUpdateAdapter<CustomerLedgerEntryEntity>() {
  protected override fun createQuery(): String =
      "UPDATE `customer_ledger_entries` SET `id` = ?,`businessId` = ?,`customerId` = ?,`entryType` = ?,`amountMinor` = ?,`paymentMethod` = ?,`referenceType` = ?,`referenceId` = ?,`note` = ?,`createdByUserId` = ?,`occurredAt` = ?,`createdAt` = ?,`syncState` = ?,`saleId` = ?,`referenceNumber` = ?,`balanceAfterMinor` = ?,`saleTotalMinor` = ?,`initialPaymentMinor` = ?,`openingCreditBalanceMinor` = ?,`branchId` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: CustomerLedgerEntryEntity) {
    // Index 1 sets id itself. It holds the same value as the WHERE parameter at index 21, so the
    // key never changes through this update.
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.businessId)
    statement.bindText(3, entity.customerId)
    statement.bindText(4, entity.entryType)
    statement.bindLong(5, entity.amountMinor)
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
    statement.bindLong(16, entity.balanceAfterMinor)
    statement.bindLong(17, entity.saleTotalMinor)
    statement.bindLong(18, entity.initialPaymentMinor)
    statement.bindLong(19, entity.openingCreditBalanceMinor)
    statement.bindText(20, entity.branchId)
    // Index 21 must stay last. It is the only WHERE parameter, and the query has 21 placeholders
    // in total.
    statement.bindText(21, entity.id)
  }
}
