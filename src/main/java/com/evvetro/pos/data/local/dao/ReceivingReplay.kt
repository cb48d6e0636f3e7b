package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.PurchaseEntity

/**
 * Binds businessId, then prefix, and returns the first matching purchase or null when none
 * matches. How prefix is matched is up to sql.
 */
internal fun receivingReplay(
  _connection: SQLiteConnection,
  sql: String,
  businessId: String,
  prefix: String,
): PurchaseEntity? {
  val _stmt: SQLiteStatement = _connection.prepare(sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindText(_argIndex, prefix)
    // Every listed column name must be in sql's result, or getColumnIndexOrThrow throws before any
    // row is read.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfSupplierId: Int = getColumnIndexOrThrow(_stmt, "supplierId")
    val _columnIndexOfSupplierName: Int = getColumnIndexOrThrow(_stmt, "supplierName")
    val _columnIndexOfPurchaseNumber: Int = getColumnIndexOrThrow(_stmt, "purchaseNumber")
    val _columnIndexOfInvoiceNumber: Int = getColumnIndexOrThrow(_stmt, "invoiceNumber")
    val _columnIndexOfTotalMinor: Int = getColumnIndexOrThrow(_stmt, "totalMinor")
    val _columnIndexOfAmountPaidMinor: Int = getColumnIndexOrThrow(_stmt, "amountPaidMinor")
    val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
    val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
    val _columnIndexOfReceivedAt: Int = getColumnIndexOrThrow(_stmt, "receivedAt")
    val _columnIndexOfCreatedByUserId: Int = getColumnIndexOrThrow(_stmt, "createdByUserId")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
    val _result: PurchaseEntity?
    if (_stmt.step()) {
      // Only invoiceNumber and note are checked for NULL. The other columns are read directly into
      // non-null fields.
      _result = PurchaseEntity(
        id = _stmt.getText(_columnIndexOfId),
        businessId = _stmt.getText(_columnIndexOfBusinessId),
        supplierId = _stmt.getText(_columnIndexOfSupplierId),
        supplierName = _stmt.getText(_columnIndexOfSupplierName),
        purchaseNumber = _stmt.getText(_columnIndexOfPurchaseNumber),
        invoiceNumber = if (_stmt.isNull(_columnIndexOfInvoiceNumber)) null else _stmt.getText(_columnIndexOfInvoiceNumber),
        totalMinor = _stmt.getLong(_columnIndexOfTotalMinor),
        amountPaidMinor = _stmt.getLong(_columnIndexOfAmountPaidMinor),
        paymentMethod = _stmt.getText(_columnIndexOfPaymentMethod),
        note = if (_stmt.isNull(_columnIndexOfNote)) null else _stmt.getText(_columnIndexOfNote),
        receivedAt = _stmt.getLong(_columnIndexOfReceivedAt),
        createdByUserId = _stmt.getText(_columnIndexOfCreatedByUserId),
        createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
        syncState = _stmt.getText(_columnIndexOfSyncState),
        branchId = _stmt.getText(_columnIndexOfBranchId),
      )
    } else {
      _result = null
    }
    return _result
  } finally {
    // Closing in finally releases the statement on both the return path and the exception path.
    _stmt.close()
  }
}
