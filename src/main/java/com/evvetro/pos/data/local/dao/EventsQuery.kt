package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.StockTransferEventEntity

@Suppress("UNCHECKED_CAST", "ConvertUnsignedToSigned")
private suspend fun eventsQuery(__connection: SQLiteConnection, _sql: String, businessFilter: String, transferFilter: String): List<StockTransferEventEntity> {
    val _stmt: SQLiteStatement = __connection.prepare(_sql)
    try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessFilter)
        // businessFilter fills placeholder 1 and transferFilter fills placeholder 2. The
        // placeholders in _sql must appear in that same order, or the two filters are applied
        // swapped.
        _argIndex = 2
        _stmt.bindText(_argIndex, transferFilter)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfTransferId: Int = getColumnIndexOrThrow(_stmt, "transferId")
        val _columnIndexOfEventType: Int = getColumnIndexOrThrow(_stmt, "eventType")
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        val _columnIndexOfActorUserId: Int = getColumnIndexOrThrow(_stmt, "actorUserId")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _result: MutableList<StockTransferEventEntity> = mutableListOf()
        while (_stmt.step()) {
            val _item: StockTransferEventEntity
            val _tmpId: String
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpBusinessId: String
            _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
            val _tmpTransferId: String
            _tmpTransferId = _stmt.getText(_columnIndexOfTransferId)
            val _tmpEventType: String
            _tmpEventType = _stmt.getText(_columnIndexOfEventType)
            val _tmpBranchId: String
            _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
            val _tmpActorUserId: String?
            if (_stmt.isNull(_columnIndexOfActorUserId)) {
                _tmpActorUserId = null
            } else {
                _tmpActorUserId = _stmt.getText(_columnIndexOfActorUserId)
            }
            val _tmpNote: String?
            if (_stmt.isNull(_columnIndexOfNote)) {
                _tmpNote = null
            } else {
                _tmpNote = _stmt.getText(_columnIndexOfNote)
            }
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
            val _tmpSyncState: String
            _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
            // Arguments are positional. Swapping same-typed ones, such as transferId and branchId,
            // still compiles but stores the wrong values.
            _item = StockTransferEventEntity(_tmpId,_tmpBusinessId,_tmpTransferId,_tmpEventType,_tmpBranchId,_tmpActorUserId,_tmpNote,_tmpCreatedAt,_tmpSyncState)
            _result.add(_item)
        }
        return _result
    } finally {
        // Closed in finally, so an exception while reading a row still releases the statement.
        _stmt.close()
    }
}
