package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.evvetro.pos.data.local.entity.ExpenseEntity

/** Runs the given single-expense query and maps the first row, or returns null when there is none. */
internal class ExpenseDaoImpl_GetExpenseById : suspend (SQLiteConnection) -> ExpenseEntity? {
  private val _query: String
  private val businessId: String
  private val expenseId: String

  constructor(_sql: String, businessId: String, expenseId: String) {
    _query = _sql
    this.businessId = businessId
    this.expenseId = expenseId
  }

  override suspend operator fun invoke(c: SQLiteConnection): ExpenseEntity? {
    val __sql = _query
    // The statement is closed in the finally block, so it is released even when binding, column
    // lookup or row reading throws.
    val _stmt = c.prepare(__sql)
    try {
      var _argIndex = 1
      // The bind order must follow the placeholders in the query: business id, then expense id,
      // then business id four more times. For example, swapping the first two binds would match
      // the expense id against the business column and find nothing.
      _stmt.bindText(_argIndex, businessId)
      _argIndex = 2
      _stmt.bindText(_argIndex, expenseId)
      _argIndex = 3
      _stmt.bindText(_argIndex, businessId)
      _argIndex = 4
      _stmt.bindText(_argIndex, businessId)
      _argIndex = 5
      _stmt.bindText(_argIndex, businessId)
      _argIndex = 6
      _stmt.bindText(_argIndex, businessId)
      // Columns are looked up by name once, before stepping, so their order in the query does not
      // matter; a column missing from the result throws here.
      val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfBusinessId = getColumnIndexOrThrow(_stmt, "businessId")
      val _columnIndexOfCategoryId = getColumnIndexOrThrow(_stmt, "categoryId")
      val _columnIndexOfCategoryName = getColumnIndexOrThrow(_stmt, "categoryName")
      val _columnIndexOfAmountMinor = getColumnIndexOrThrow(_stmt, "amountMinor")
      val _columnIndexOfPaymentMethod = getColumnIndexOrThrow(_stmt, "paymentMethod")
      val _columnIndexOfDescription = getColumnIndexOrThrow(_stmt, "description")
      val _columnIndexOfReference = getColumnIndexOrThrow(_stmt, "reference")
      val _columnIndexOfNote = getColumnIndexOrThrow(_stmt, "note")
      val _columnIndexOfSpentAt = getColumnIndexOrThrow(_stmt, "spentAt")
      val _columnIndexOfCreatedByUserId = getColumnIndexOrThrow(_stmt, "createdByUserId")
      val _columnIndexOfCreatedAt = getColumnIndexOrThrow(_stmt, "createdAt")
      val _columnIndexOfUpdatedAt = getColumnIndexOrThrow(_stmt, "updatedAt")
      val _columnIndexOfSyncState = getColumnIndexOrThrow(_stmt, "syncState")
      val _columnIndexOfStatus = getColumnIndexOrThrow(_stmt, "status")
      val _columnIndexOfReversalOfExpenseId = getColumnIndexOrThrow(_stmt, "reversalOfExpenseId")
      val _columnIndexOfReversedByUserId = getColumnIndexOrThrow(_stmt, "reversedByUserId")
      val _columnIndexOfReversedAt = getColumnIndexOrThrow(_stmt, "reversedAt")
      val _columnIndexOfReversalReason = getColumnIndexOrThrow(_stmt, "reversalReason")
      val _columnIndexOfBranchId = getColumnIndexOrThrow(_stmt, "branchId")
      // At most one entity is returned. Only the first row is mapped, and any further rows are
      // never stepped to.
      val _result: ExpenseEntity?
      if (_stmt.step()) {
        val _tmpId: String
        _tmpId = _stmt.getText(_columnIndexOfId)
        val _tmpBusinessId: String
        _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
        val _tmpCategoryId: String
        _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
        val _tmpCategoryName: String
        _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
        val _tmpAmountMinor: Long
        _tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor)
        val _tmpPaymentMethod: String
        _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
        // Nullable columns are tested for NULL before reading, so a missing value becomes null
        // rather than a value read from an empty cell.
        val _tmpDescription: String?
        if (_stmt.isNull(_columnIndexOfDescription)) {
          _tmpDescription = null
        } else {
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
        }
        val _tmpReference: String?
        if (_stmt.isNull(_columnIndexOfReference)) {
          _tmpReference = null
        } else {
          _tmpReference = _stmt.getText(_columnIndexOfReference)
        }
        val _tmpNote: String?
        if (_stmt.isNull(_columnIndexOfNote)) {
          _tmpNote = null
        } else {
          _tmpNote = _stmt.getText(_columnIndexOfNote)
        }
        val _tmpSpentAt: Long
        _tmpSpentAt = _stmt.getLong(_columnIndexOfSpentAt)
        val _tmpCreatedByUserId: String
        _tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
        val _tmpCreatedAt: Long
        _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
        val _tmpUpdatedAt: Long
        _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
        val _tmpSyncState: String
        _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
        val _tmpStatus: String
        _tmpStatus = _stmt.getText(_columnIndexOfStatus)
        val _tmpReversalOfExpenseId: String?
        if (_stmt.isNull(_columnIndexOfReversalOfExpenseId)) {
          _tmpReversalOfExpenseId = null
        } else {
          _tmpReversalOfExpenseId = _stmt.getText(_columnIndexOfReversalOfExpenseId)
        }
        val _tmpReversedByUserId: String?
        if (_stmt.isNull(_columnIndexOfReversedByUserId)) {
          _tmpReversedByUserId = null
        } else {
          _tmpReversedByUserId = _stmt.getText(_columnIndexOfReversedByUserId)
        }
        // A NULL here stays null, which keeps it apart from a stored 0.
        val _tmpReversedAt: Long?
        if (_stmt.isNull(_columnIndexOfReversedAt)) {
          _tmpReversedAt = null
        } else {
          _tmpReversedAt = _stmt.getLong(_columnIndexOfReversedAt)
        }
        val _tmpReversalReason: String?
        if (_stmt.isNull(_columnIndexOfReversalReason)) {
          _tmpReversalReason = null
        } else {
          _tmpReversalReason = _stmt.getText(_columnIndexOfReversalReason)
        }
        val _tmpBranchId: String
        _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
        // The entity arguments are positional, so the order here must match the constructor's
        // parameter order.
        _result =
            ExpenseEntity(_tmpId,_tmpBusinessId,_tmpCategoryId,_tmpCategoryName,_tmpAmountMinor,_tmpPaymentMethod,_tmpDescription,_tmpReference,_tmpNote,_tmpSpentAt,_tmpCreatedByUserId,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpStatus,_tmpReversalOfExpenseId,_tmpReversedByUserId,_tmpReversedAt,_tmpReversalReason,_tmpBranchId)
      } else {
        // No matching row gives null rather than an exception, so callers must handle the absent
        // case.
        _result = null
      }
      return _result
    } finally {
      _stmt.close()
    }
  }
}
