package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.evvetro.pos.data.local.entity.InventoryMovementEntity

/**
 * Runs the given SQL with businessId bound to the first placeholder and limit to the second. It
 * returns one entity per row, in the order the query yields them, and an empty list when no row
 * matches.
 */
internal fun pendingInventoryMovementsQuery(_connection: SQLiteConnection, _sql: String, businessId: String, limit: Int): List<InventoryMovementEntity> {
  val _stmt: SQLiteStatement = _connection.prepare(_sql)
  try {
    var _argIndex: Int = 1
    _stmt.bindText(_argIndex, businessId)
    _argIndex = 2
    _stmt.bindLong(_argIndex, limit.toLong())
    // Indices are looked up by name once, before any row is read. A column missing from the SELECT
    // throws here, so the query must return every one of these fields.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
    val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
    val _columnIndexOfMovementType: Int = getColumnIndexOrThrow(_stmt, "movementType")
    val _columnIndexOfQuantityDelta: Int = getColumnIndexOrThrow(_stmt, "quantityDelta")
    val _columnIndexOfUnitCostMinor: Int = getColumnIndexOrThrow(_stmt, "unitCostMinor")
    val _columnIndexOfReferenceType: Int = getColumnIndexOrThrow(_stmt, "referenceType")
    val _columnIndexOfReferenceId: Int = getColumnIndexOrThrow(_stmt, "referenceId")
    val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
    val _columnIndexOfCreatedByUserId: Int = getColumnIndexOrThrow(_stmt, "createdByUserId")
    val _columnIndexOfOccurredAt: Int = getColumnIndexOrThrow(_stmt, "occurredAt")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
    val _columnIndexOfStockBatchId: Int = getColumnIndexOrThrow(_stmt, "stockBatchId")
    val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
    val _result: MutableList<InventoryMovementEntity> = mutableListOf()
    while (_stmt.step()) {
      val _item: InventoryMovementEntity
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpBusinessId: String
      _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
      val _tmpProductId: String
      _tmpProductId = _stmt.getText(_columnIndexOfProductId)
      val _tmpMovementType: String
      _tmpMovementType = _stmt.getText(_columnIndexOfMovementType)
      val _tmpQuantityDelta: Double
      _tmpQuantityDelta = _stmt.getDouble(_columnIndexOfQuantityDelta)
      // Nullable columns are checked with isNull first, so an SQL NULL stays null instead of being
      // read as 0 or as text.
      val _tmpUnitCostMinor: Long?
      if (_stmt.isNull(_columnIndexOfUnitCostMinor)) {
        _tmpUnitCostMinor = null
      } else {
        _tmpUnitCostMinor = _stmt.getLong(_columnIndexOfUnitCostMinor)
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
      val _tmpCreatedByUserId: String?
      if (_stmt.isNull(_columnIndexOfCreatedByUserId)) {
        _tmpCreatedByUserId = null
      } else {
        _tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
      }
      val _tmpOccurredAt: Long
      _tmpOccurredAt = _stmt.getLong(_columnIndexOfOccurredAt)
      val _tmpCreatedAt: Long
      _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
      val _tmpSyncState: String
      _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
      val _tmpStockBatchId: String?
      if (_stmt.isNull(_columnIndexOfStockBatchId)) {
        _tmpStockBatchId = null
      } else {
        _tmpStockBatchId = _stmt.getText(_columnIndexOfStockBatchId)
      }
      val _tmpBranchId: String
      _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
      // The arguments are positional and must follow the order of the entity constructor's
      // parameters.
      _item = InventoryMovementEntity(_tmpId,_tmpBusinessId,_tmpProductId,_tmpMovementType,_tmpQuantityDelta,_tmpUnitCostMinor,_tmpReferenceType,_tmpReferenceId,_tmpNote,_tmpCreatedByUserId,_tmpOccurredAt,_tmpCreatedAt,_tmpSyncState,_tmpStockBatchId,_tmpBranchId)
      _result.add(_item)
    }
    return _result
  } finally {
    // Closing in finally frees the statement even when a bind, a lookup or a read throws.
    _stmt.close()
  }
}
