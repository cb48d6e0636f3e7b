package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection

import com.evvetro.pos.data.local.entity.CustomerEntity

@Suppress("RedundantUnitReturnType")
internal suspend fun customerById(connection: SQLiteConnection, sql: String, id: String): CustomerEntity? {
        val _stmt = connection.prepare(sql)
        try {
          var _argIndex = 1
          _stmt.bindText(_argIndex, id)
          // Columns are looked up by name first. If the query omits any of them, this throws
          // before any row is read.
          val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfBusinessId = getColumnIndexOrThrow(_stmt, "businessId")
          val _columnIndexOfName = getColumnIndexOrThrow(_stmt, "name")
          val _columnIndexOfPhone = getColumnIndexOrThrow(_stmt, "phone")
          val _columnIndexOfEmail = getColumnIndexOrThrow(_stmt, "email")
          val _columnIndexOfAddress = getColumnIndexOrThrow(_stmt, "address")
          val _columnIndexOfNote = getColumnIndexOrThrow(_stmt, "note")
          val _columnIndexOfCreditLimitMinor = getColumnIndexOrThrow(_stmt, "creditLimitMinor")
          val _columnIndexOfIsActive = getColumnIndexOrThrow(_stmt, "isActive")
          val _columnIndexOfCreatedAt = getColumnIndexOrThrow(_stmt, "createdAt")
          val _columnIndexOfUpdatedAt = getColumnIndexOrThrow(_stmt, "updatedAt")
          val _columnIndexOfSyncState = getColumnIndexOrThrow(_stmt, "syncState")
          val _columnIndexOfBranchId = getColumnIndexOrThrow(_stmt, "branchId")
          val _result: CustomerEntity?
          if (_stmt.step()) {
            val _tmpId: String
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpBusinessId: String
            _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
            val _tmpName: String
            _tmpName = _stmt.getText(_columnIndexOfName)
            // phone, email, address and note are nullable, so SQL NULL becomes null rather than a
            // value.
            val _tmpPhone: String?
            if (_stmt.isNull(_columnIndexOfPhone)) {
              _tmpPhone = null
            } else {
              _tmpPhone = _stmt.getText(_columnIndexOfPhone)
            }
            val _tmpEmail: String?
            if (_stmt.isNull(_columnIndexOfEmail)) {
              _tmpEmail = null
            } else {
              _tmpEmail = _stmt.getText(_columnIndexOfEmail)
            }
            val _tmpAddress: String?
            if (_stmt.isNull(_columnIndexOfAddress)) {
              _tmpAddress = null
            } else {
              _tmpAddress = _stmt.getText(_columnIndexOfAddress)
            }
            val _tmpNote: String?
            if (_stmt.isNull(_columnIndexOfNote)) {
              _tmpNote = null
            } else {
              _tmpNote = _stmt.getText(_columnIndexOfNote)
            }
            val _tmpCreditLimitMinor: Long
            _tmpCreditLimitMinor = _stmt.getLong(_columnIndexOfCreditLimitMinor)
            val _tmpIsActive: Boolean
            // isActive is stored as an integer. Any non-zero value after toInt means true, so 1
            // and 2 give true and 0 gives false.
            val _tmp: Int
            _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
            _tmpIsActive = _tmp != 0
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
            val _tmpSyncState: String
            _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
            val _tmpBranchId: String
            _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
            // Arguments are positional and must follow the CustomerEntity constructor order.
            _result = CustomerEntity(_tmpId,_tmpBusinessId,_tmpName,_tmpPhone,_tmpEmail,_tmpAddress,_tmpNote,_tmpCreditLimitMinor,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpSyncState,_tmpBranchId)
          } else {
            _result = null
          }
          return _result
        } finally {
          _stmt.close()
        }
      }
