package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.SaleEntity

@Suppress("UNCHECKED_CAST")
internal suspend fun returnSale(_connection: SQLiteConnection, _sql: String, saleId: String):
    SaleEntity? {
  // The statement is closed in the finally block, so it is released even when binding, a column
  // lookup or row reading throws.
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    // saleId fills the first placeholder, so the SQL must take its one parameter in that position.
    _stmt.bindText(_argIndex, saleId)
    // Columns are found by name, not position, so the SELECT may list them in any order, but every
    // name here must be present or the lookup throws.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfSaleNumber: Int = getColumnIndexOrThrow(_stmt, "saleNumber")
    val _columnIndexOfCashierUserId: Int = getColumnIndexOrThrow(_stmt, "cashierUserId")
    val _columnIndexOfSubtotalMinor: Int = getColumnIndexOrThrow(_stmt, "subtotalMinor")
    val _columnIndexOfDiscountMinor: Int = getColumnIndexOrThrow(_stmt, "discountMinor")
    val _columnIndexOfTotalMinor: Int = getColumnIndexOrThrow(_stmt, "totalMinor")
    val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
    val _columnIndexOfAmountPaidMinor: Int = getColumnIndexOrThrow(_stmt, "amountPaidMinor")
    val _columnIndexOfChangeDueMinor: Int = getColumnIndexOrThrow(_stmt, "changeDueMinor")
    val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
    val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
    val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completedAt")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
    val _columnIndexOfTaxMinor: Int = getColumnIndexOrThrow(_stmt, "taxMinor")
    val _columnIndexOfTotalCostMinor: Int = getColumnIndexOrThrow(_stmt, "totalCostMinor")
    val _columnIndexOfGrossProfitMinor: Int = getColumnIndexOrThrow(_stmt, "grossProfitMinor")
    val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
    val _result: SaleEntity?
    if (_stmt.step()) {
      _result = SaleEntity(
        id = _stmt.getText(_columnIndexOfId),
        businessId = _stmt.getText(_columnIndexOfBusinessId),
        saleNumber = _stmt.getText(_columnIndexOfSaleNumber),
        cashierUserId = _stmt.getText(_columnIndexOfCashierUserId),
        subtotalMinor = _stmt.getLong(_columnIndexOfSubtotalMinor),
        discountMinor = _stmt.getLong(_columnIndexOfDiscountMinor),
        totalMinor = _stmt.getLong(_columnIndexOfTotalMinor),
        paymentMethod = _stmt.getText(_columnIndexOfPaymentMethod),
        amountPaidMinor = _stmt.getLong(_columnIndexOfAmountPaidMinor),
        changeDueMinor = _stmt.getLong(_columnIndexOfChangeDueMinor),
        status = _stmt.getText(_columnIndexOfStatus),
        note = if (_stmt.isNull(_columnIndexOfNote)) null else _stmt.getText(_columnIndexOfNote),
        completedAt = _stmt.getLong(_columnIndexOfCompletedAt),
        createdAt = _stmt.getLong(_columnIndexOfCreatedAt),
        syncState = _stmt.getText(_columnIndexOfSyncState),
        customerId = if (_stmt.isNull(_columnIndexOfCustomerId)) null else _stmt.getText(_columnIndexOfCustomerId),
        taxMinor = _stmt.getLong(_columnIndexOfTaxMinor),
        totalCostMinor = _stmt.getLong(_columnIndexOfTotalCostMinor),
        grossProfitMinor = _stmt.getLong(_columnIndexOfGrossProfitMinor),
        branchId = _stmt.getText(_columnIndexOfBranchId),
      )
    } else {
      // A sale id with no matching row gives null rather than an exception.
      _result = null
    }
    return _result
  } finally {
    _stmt.close()
  }
}
