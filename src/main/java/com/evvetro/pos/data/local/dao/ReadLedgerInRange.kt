package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.SupplierLedgerEntryEntity

/**
 * Reads every ledger row the prepared query returns into a list. No rows gives an empty list, not
 * null.
 */
@Suppress("UNCHECKED_CAST")
internal fun readLedgerInRange(_connection: SQLiteConnection, _sql: String, businessId: String, startInclusive: Long, endExclusive: Long): List<SupplierLedgerEntryEntity> {
  // This function owns the statement. The finally block closes it, so a failed bind, a missing
  // column or a bad row still releases it.
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    // Binding is by position, so the query must hold exactly seven placeholders. businessId goes
    // first, the two range bounds second and third, and businessId again in positions four to
    // seven.
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindLong(_argIndex, startInclusive)
    _argIndex = 3
    _stmt.bindLong(_argIndex, endExclusive)
    _argIndex = 4
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 5
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 6
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 7
    _stmt.bindText(_argIndex, businessId)
    // Each lookup throws if the result set has no column of that name. A renamed or dropped column
    // therefore fails before any row is read.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfSupplierId: Int = getColumnIndexOrThrow(_stmt, "supplierId")
    val _columnIndexOfEntryType: Int = getColumnIndexOrThrow(_stmt, "entryType")
    val _columnIndexOfAmountMinor: Int = getColumnIndexOrThrow(_stmt, "amountMinor")
    val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
    val _columnIndexOfReferenceType: Int = getColumnIndexOrThrow(_stmt, "referenceType")
    val _columnIndexOfReferenceId: Int = getColumnIndexOrThrow(_stmt, "referenceId")
    val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
    val _columnIndexOfCreatedByUserId: Int = getColumnIndexOrThrow(_stmt, "createdByUserId")
    val _columnIndexOfOccurredAt: Int = getColumnIndexOrThrow(_stmt, "occurredAt")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _columnIndexOfPurchaseId: Int = getColumnIndexOrThrow(_stmt, "purchaseId")
    val _columnIndexOfReferenceNumber: Int = getColumnIndexOrThrow(_stmt, "referenceNumber")
    val _columnIndexOfBalanceAfterMinor: Int = getColumnIndexOrThrow(_stmt, "balanceAfterMinor")
    val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
    val _result: MutableList<SupplierLedgerEntryEntity> = mutableListOf()
    while (_stmt.step()) {
      val _item: SupplierLedgerEntryEntity
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpBusinessId: String
      _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
      val _tmpSupplierId: String
      _tmpSupplierId = _stmt.getText(_columnIndexOfSupplierId)
      val _tmpEntryType: String
      _tmpEntryType = _stmt.getText(_columnIndexOfEntryType)
      val _tmpAmountMinor: Long
      _tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor)
      // Nullable columns are tested with isNull before reading, so a stored NULL becomes Kotlin
      // null rather than a default value.
      val _tmpPaymentMethod: String?
      if (_stmt.isNull(_columnIndexOfPaymentMethod)) {
        _tmpPaymentMethod = null
      } else {
        _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
      }
      val _tmpReferenceType: String?
      if (_stmt.isNull(_columnIndexOfReferenceType)) {
        _tmpReferenceType = null
      } else {
        _tmpReferenceType = _stmt.getText(_columnIndexOfReferenceType)
      }
      val _tmpReferenceId: String?
      if (_stmt.isNull(_columnIndexOfReferenceId)) {
        _tmpReferenceId = null
      } else {
        _tmpReferenceId = _stmt.getText(_columnIndexOfReferenceId)
      }
      val _tmpNote: String?
      if (_stmt.isNull(_columnIndexOfNote)) {
        _tmpNote = null
      } else {
        _tmpNote = _stmt.getText(_columnIndexOfNote)
      }
      val _tmpCreatedByUserId: String
      _tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
      val _tmpOccurredAt: Long
      _tmpOccurredAt = _stmt.getLong(_columnIndexOfOccurredAt)
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpSyncState: String
      _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
      val _tmpPurchaseId: String?
      if (_stmt.isNull(_columnIndexOfPurchaseId)) {
        _tmpPurchaseId = null
      } else {
        _tmpPurchaseId = _stmt.getText(_columnIndexOfPurchaseId)
      }
      val _tmpReferenceNumber: String?
      if (_stmt.isNull(_columnIndexOfReferenceNumber)) {
        _tmpReferenceNumber = null
      } else {
        _tmpReferenceNumber = _stmt.getText(_columnIndexOfReferenceNumber)
      }
      val _tmpBalanceAfterMinor: Long
      _tmpBalanceAfterMinor = _stmt.getLong(_columnIndexOfBalanceAfterMinor)
      val _tmpBranchId: String
      _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
      // The arguments are positional and many are adjacent Strings or Longs, so their order must
      // match the constructor. A swap would still compile.
      _item =
          SupplierLedgerEntryEntity(_tmpId,_tmpBusinessId,_tmpSupplierId,_tmpEntryType,_tmpAmountMinor,_tmpPaymentMethod,_tmpReferenceType,_tmpReferenceId,_tmpNote,_tmpCreatedByUserId,_tmpOccurredAt,_tmpCreatedAt,_tmpSyncState,_tmpPurchaseId,_tmpReferenceNumber,_tmpBalanceAfterMinor,_tmpBranchId)
      _result.add(_item)
    }
    return _result
  } finally {
    _stmt.close()
  }
}
