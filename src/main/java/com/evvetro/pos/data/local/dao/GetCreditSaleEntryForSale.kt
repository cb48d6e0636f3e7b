package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/**
 * Returns the first row that _sql yields for these arguments, or null when there is none. Any
 * further matching rows are ignored.
 */
internal suspend fun getCreditSaleEntryForSale(connection: SQLiteConnection, _sql: String, businessId: String, saleId: String): com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity? {
  val _stmt: SQLiteStatement = connection.prepare(_sql)
  try {
    // Parameters are positional, so _sql must hold exactly four placeholders, filled as
    // businessId, saleId, businessId, businessId. businessId recurs because the query uses it in
    // three places. Reordering the placeholders in _sql without changing these binds filters on
    // the wrong values with no error.
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindText(_argIndex, saleId)
    _argIndex = 3
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 4
    _stmt.bindText(_argIndex, businessId)
    // Every column is looked up before stepping, so a query missing any of these names throws even
    // when no row would match.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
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
    val _columnIndexOfSaleId: Int = getColumnIndexOrThrow(_stmt, "saleId")
    val _columnIndexOfReferenceNumber: Int = getColumnIndexOrThrow(_stmt, "referenceNumber")
    val _columnIndexOfBalanceAfterMinor: Int = getColumnIndexOrThrow(_stmt, "balanceAfterMinor")
    val _columnIndexOfSaleTotalMinor: Int = getColumnIndexOrThrow(_stmt, "saleTotalMinor")
    val _columnIndexOfInitialPaymentMinor: Int = getColumnIndexOrThrow(_stmt, "initialPaymentMinor")
    val _columnIndexOfOpeningCreditBalanceMinor: Int = getColumnIndexOrThrow(_stmt, "openingCreditBalanceMinor")
    val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
    val _result: com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity? = if (_stmt.step()) {
      val _tmpId: kotlin.String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpBusinessId: kotlin.String
      _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
      val _tmpCustomerId: kotlin.String
      _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
      val _tmpEntryType: kotlin.String
      _tmpEntryType = _stmt.getText(_columnIndexOfEntryType)
      val _tmpAmountMinor: kotlin.Long
      _tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor)
      // paymentMethod, referenceType, referenceId, note, saleId and referenceNumber are the only
      // columns checked for NULL. Every other column is read directly and must always hold a
      // value.
      val _tmpPaymentMethod: kotlin.String?
      if (_stmt.isNull(_columnIndexOfPaymentMethod)) {
        _tmpPaymentMethod = null
      } else {
        _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
      }
      val _tmpReferenceType: kotlin.String?
      if (_stmt.isNull(_columnIndexOfReferenceType)) {
        _tmpReferenceType = null
      } else {
        _tmpReferenceType = _stmt.getText(_columnIndexOfReferenceType)
      }
      val _tmpReferenceId: kotlin.String?
      if (_stmt.isNull(_columnIndexOfReferenceId)) {
        _tmpReferenceId = null
      } else {
        _tmpReferenceId = _stmt.getText(_columnIndexOfReferenceId)
      }
      val _tmpNote: kotlin.String?
      if (_stmt.isNull(_columnIndexOfNote)) {
        _tmpNote = null
      } else {
        _tmpNote = _stmt.getText(_columnIndexOfNote)
      }
      val _tmpCreatedByUserId: kotlin.String
      _tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
      val _tmpOccurredAt: kotlin.Long
      _tmpOccurredAt = _stmt.getLong(_columnIndexOfOccurredAt)
      val _tmpCreatedAt: kotlin.Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpSyncState: kotlin.String
      _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
      val _tmpSaleId: kotlin.String?
      if (_stmt.isNull(_columnIndexOfSaleId)) {
        _tmpSaleId = null
      } else {
        _tmpSaleId = _stmt.getText(_columnIndexOfSaleId)
      }
      val _tmpReferenceNumber: kotlin.String?
      if (_stmt.isNull(_columnIndexOfReferenceNumber)) {
        _tmpReferenceNumber = null
      } else {
        _tmpReferenceNumber = _stmt.getText(_columnIndexOfReferenceNumber)
      }
      val _tmpBalanceAfterMinor: kotlin.Long
      _tmpBalanceAfterMinor = _stmt.getLong(_columnIndexOfBalanceAfterMinor)
      val _tmpSaleTotalMinor: kotlin.Long
      _tmpSaleTotalMinor = _stmt.getLong(_columnIndexOfSaleTotalMinor)
      val _tmpInitialPaymentMinor: kotlin.Long
      _tmpInitialPaymentMinor = _stmt.getLong(_columnIndexOfInitialPaymentMinor)
      val _tmpOpeningCreditBalanceMinor: kotlin.Long
      _tmpOpeningCreditBalanceMinor = _stmt.getLong(_columnIndexOfOpeningCreditBalanceMinor)
      val _tmpBranchId: kotlin.String
      _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
      // Arguments are positional and must follow the entity constructor's parameter order. Many
      // neighbours share a type, so a swapped pair still compiles.
      com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity(_tmpId,_tmpBusinessId,_tmpCustomerId,_tmpEntryType,_tmpAmountMinor,_tmpPaymentMethod,_tmpReferenceType,_tmpReferenceId,_tmpNote,_tmpCreatedByUserId,_tmpOccurredAt,_tmpCreatedAt,_tmpSyncState,_tmpSaleId,_tmpReferenceNumber,_tmpBalanceAfterMinor,_tmpSaleTotalMinor,_tmpInitialPaymentMinor,_tmpOpeningCreditBalanceMinor, _tmpBranchId)
    } else {
      null
    }
    return _result
  } finally {
    // Closing in finally releases the statement whether binding, a column lookup or a read throws.
    _stmt.close()
  }
}
