/*
 * Persists and queries audit log rows in the SQLite table audit_logs through Room's connection
 * API. Writes go through two insert adapters that bind the same 15 columns and differ only in
 * conflict handling: one aborts on a conflict, the other skips the row. A sync loop can read
 * PENDING rows oldest first with pending, count them with pendingCount and flip each one with
 * markSynced. The browsing queries (list, summarize, eventTypes, entityTypes, actors, platforms)
 * share a half-open time window and filters where an empty string turns that filter off. Every
 * method prepares its own statement on the connection handed out by performSuspending and closes
 * it in a finally block.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityInsertAdapter
import androidx.room3.RoomDatabase
import androidx.room3.util.getColumnIndexOrThrow
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.AuditLogEntity
import com.evvetro.pos.data.local.model.AuditSummaryRow
import kotlin.reflect.KClass

/**
 * Implements AuditDao on top of one RoomDatabase. The only state is the database and the two
 * insert adapters built in init, so a single instance can serve concurrent calls, with each call
 * working on its own connection and statement.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
public class AuditDao_Impl(
  __db: RoomDatabase,
) : AuditDao {
  /**
   * Database every method passes to performSuspending. That call hands out the connection and
   * decides whether the block runs read-only and whether it runs inside a transaction.
   */
  private val __db: RoomDatabase

  /**
   * Adapter used by insert. Its INSERT OR ABORT makes a row that breaks a uniqueness constraint on
   * audit_logs fail the statement and throw, instead of being dropped quietly.
   */
  private val __insertAdapterOfAuditLogEntity: EntityInsertAdapter<AuditLogEntity>

  /**
   * Adapter used by insertRemote. Its INSERT OR IGNORE skips a conflicting row without an error,
   * so a row that is already stored is left as it is.
   */
  private val __insertAdapterOfAuditLogEntity_1: EntityInsertAdapter<AuditLogEntity>
  /**
   * Both adapters are built once here and reused for every insert. Each bind writes positions 1 to
   * 15 in the same order as the column list in its SQL string, so a new column must be added to
   * the SQL, to both binds and to the three row readers below, all in the same place.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfAuditLogEntity = object : EntityInsertAdapter<AuditLogEntity>() {
      // Positional placeholders: position 1 is id and position 15 is createdAt, following the
      // column list in this string.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `audit_logs` (`id`,`businessId`,`actorUserId`,`actorUsername`,`eventType`,`eventMessage`,`actionCode`,`entityType`,`entityId`,`metadataJson`,`deviceId`,`deviceName`,`originPlatform`,`syncState`,`createdAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Copies one entity into the prepared statement. Non-null Kotlin fields are bound directly,
      // and each nullable field is checked so that a Kotlin null is stored as SQL NULL rather than
      // as text.
      protected override fun bind(statement: SQLiteStatement, entity: AuditLogEntity) {
        // id and businessId are non-null String fields, so they are always bound as text and never
        // as NULL.
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.businessId)
        // The value is read into a local first so the null check and the bind see the same value.
        // The same pattern repeats for every nullable field.
        val _tmpActorUserId: String? = entity.actorUserId
        if (_tmpActorUserId == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpActorUserId)
        }
        val _tmpActorUsername: String? = entity.actorUsername
        if (_tmpActorUsername == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpActorUsername)
        }
        // eventType and eventMessage are non-null. The filter and summary queries compare
        // eventType without COALESCE for this reason.
        statement.bindText(5, entity.eventType)
        statement.bindText(6, entity.eventMessage)
        val _tmpActionCode: String? = entity.actionCode
        if (_tmpActionCode == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpActionCode)
        }
        val _tmpEntityType: String? = entity.entityType
        if (_tmpEntityType == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpEntityType)
        }
        val _tmpEntityId: String? = entity.entityId
        if (_tmpEntityId == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpEntityId)
        }
        // metadataJson is stored as plain text. Nothing here parses it; the search queries only
        // match it as a substring.
        statement.bindText(10, entity.metadataJson)
        val _tmpDeviceId: String? = entity.deviceId
        if (_tmpDeviceId == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpDeviceId)
        }
        val _tmpDeviceName: String? = entity.deviceName
        if (_tmpDeviceName == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpDeviceName)
        }
        // originPlatform and syncState are bound as non-null text. The pending queries rely on
        // syncState holding the literal 'PENDING' and markSynced writes 'SYNCED'.
        statement.bindText(13, entity.originPlatform)
        statement.bindText(14, entity.syncState)
        // createdAt is stored as an integer. Every time window below compares it against the Long
        // bounds it is given, so callers must use the same unit when they write and when they
        // query.
        statement.bindLong(15, entity.createdAt)
      }
    }
    // Same bind logic as the adapter above. Only the conflict clause in the SQL differs, so
    // changes to the binding must be made in both places.
    this.__insertAdapterOfAuditLogEntity_1 = object : EntityInsertAdapter<AuditLogEntity>() {
      // IGNORE means a duplicate row leaves the stored row unchanged. The stored syncState and
      // other fields are not overwritten by the incoming entity.
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `audit_logs` (`id`,`businessId`,`actorUserId`,`actorUsername`,`eventType`,`eventMessage`,`actionCode`,`entityType`,`entityId`,`metadataJson`,`deviceId`,`deviceName`,`originPlatform`,`syncState`,`createdAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Column positions match the first adapter exactly, 1 for id through 15 for createdAt.
      protected override fun bind(statement: SQLiteStatement, entity: AuditLogEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.businessId)
        val _tmpActorUserId: String? = entity.actorUserId
        if (_tmpActorUserId == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpActorUserId)
        }
        val _tmpActorUsername: String? = entity.actorUsername
        if (_tmpActorUsername == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpActorUsername)
        }
        statement.bindText(5, entity.eventType)
        statement.bindText(6, entity.eventMessage)
        val _tmpActionCode: String? = entity.actionCode
        if (_tmpActionCode == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpActionCode)
        }
        val _tmpEntityType: String? = entity.entityType
        if (_tmpEntityType == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpEntityType)
        }
        val _tmpEntityId: String? = entity.entityId
        if (_tmpEntityId == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpEntityId)
        }
        statement.bindText(10, entity.metadataJson)
        val _tmpDeviceId: String? = entity.deviceId
        if (_tmpDeviceId == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpDeviceId)
        }
        val _tmpDeviceName: String? = entity.deviceName
        if (_tmpDeviceName == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpDeviceName)
        }
        statement.bindText(13, entity.originPlatform)
        statement.bindText(14, entity.syncState)
        statement.bindLong(15, entity.createdAt)
      }
    }
  }

  /**
   * Runs as a read-write block inside a transaction (isReadOnly false, inTransaction true). A
   * constraint conflict throws from the ABORT clause and the transaction is rolled back, so
   * nothing is written.
   */
  public override suspend fun insert(entry: AuditLogEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfAuditLogEntity.insert(_connection, entry)
  }

  /**
   * Returns the row id from insertAndReturnId. Under Room's insert contract, a row skipped by
   * IGNORE yields -1, which lets the caller tell a new row from one that was already present.
   */
  public override suspend fun insertRemote(entry: AuditLogEntity): Long = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfAuditLogEntity_1.insertAndReturnId(_connection, entry)
  }

  /**
   * Looks up one row by id. It returns null when no row matches and returns the first match
   * otherwise; LIMIT 1 stops the scan after that match.
   */
  public override suspend fun byId(id: String): AuditLogEntity? {
    val _sql: String = "SELECT * FROM audit_logs WHERE id=? LIMIT 1"
    // Runs read-only and without a transaction (true, false), so no write lock is taken.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The index starts at 1 because SQLite parameters are 1-based, while the column reads
        // below are 0-based.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // Looks up each column index by name in the result of SELECT *. A column missing from the
        // table throws at this point, before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfActorUserId: Int = getColumnIndexOrThrow(_stmt, "actorUserId")
        val _columnIndexOfActorUsername: Int = getColumnIndexOrThrow(_stmt, "actorUsername")
        val _columnIndexOfEventType: Int = getColumnIndexOrThrow(_stmt, "eventType")
        val _columnIndexOfEventMessage: Int = getColumnIndexOrThrow(_stmt, "eventMessage")
        val _columnIndexOfActionCode: Int = getColumnIndexOrThrow(_stmt, "actionCode")
        val _columnIndexOfEntityType: Int = getColumnIndexOrThrow(_stmt, "entityType")
        val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entityId")
        val _columnIndexOfMetadataJson: Int = getColumnIndexOrThrow(_stmt, "metadataJson")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
        val _columnIndexOfOriginPlatform: Int = getColumnIndexOrThrow(_stmt, "originPlatform")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        // Steps at most once. If step returns false the table has no such id and the result is
        // null; otherwise one entity is built from the current row.
        val _result: AuditLogEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpActorUserId: String?
          if (_stmt.isNull(_columnIndexOfActorUserId)) {
            _tmpActorUserId = null
          } else {
            _tmpActorUserId = _stmt.getText(_columnIndexOfActorUserId)
          }
          val _tmpActorUsername: String?
          if (_stmt.isNull(_columnIndexOfActorUsername)) {
            _tmpActorUsername = null
          } else {
            _tmpActorUsername = _stmt.getText(_columnIndexOfActorUsername)
          }
          val _tmpEventType: String
          _tmpEventType = _stmt.getText(_columnIndexOfEventType)
          val _tmpEventMessage: String
          _tmpEventMessage = _stmt.getText(_columnIndexOfEventMessage)
          val _tmpActionCode: String?
          if (_stmt.isNull(_columnIndexOfActionCode)) {
            _tmpActionCode = null
          } else {
            _tmpActionCode = _stmt.getText(_columnIndexOfActionCode)
          }
          val _tmpEntityType: String?
          if (_stmt.isNull(_columnIndexOfEntityType)) {
            _tmpEntityType = null
          } else {
            _tmpEntityType = _stmt.getText(_columnIndexOfEntityType)
          }
          val _tmpEntityId: String?
          if (_stmt.isNull(_columnIndexOfEntityId)) {
            _tmpEntityId = null
          } else {
            _tmpEntityId = _stmt.getText(_columnIndexOfEntityId)
          }
          val _tmpMetadataJson: String
          _tmpMetadataJson = _stmt.getText(_columnIndexOfMetadataJson)
          val _tmpDeviceId: String?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          }
          val _tmpDeviceName: String?
          if (_stmt.isNull(_columnIndexOfDeviceName)) {
            _tmpDeviceName = null
          } else {
            _tmpDeviceName = _stmt.getText(_columnIndexOfDeviceName)
          }
          val _tmpOriginPlatform: String
          _tmpOriginPlatform = _stmt.getText(_columnIndexOfOriginPlatform)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          // Constructor arguments are passed by position in the table's column order. Reordering
          // the fields of AuditLogEntity would require changing this call and the two like it.
          _result = AuditLogEntity(_tmpId,_tmpBusinessId,_tmpActorUserId,_tmpActorUsername,_tmpEventType,_tmpEventMessage,_tmpActionCode,_tmpEntityType,_tmpEntityId,_tmpMetadataJson,_tmpDeviceId,_tmpDeviceName,_tmpOriginPlatform,_tmpSyncState,_tmpCreatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        // Runs on success and on any exception from binding or reading, so the prepared statement
        // is never left open.
        _stmt.close()
      }
    }
  }

  /**
   * Returns up to limit rows of one business still marked PENDING, oldest createdAt first, so a
   * sync loop sends entries in the order they were written. For example, with limit 50 and 120
   * pending rows, the first call returns the 50 oldest; after markSynced on those, the next call
   * returns the next 50.
   */
  public override suspend fun pending(businessId: String, limit: Int): List<AuditLogEntity> {
    // 'PENDING' is a literal in the SQL, so only rows whose syncState is exactly that text are
    // returned. Any other spelling or case is skipped.
    val _sql: String =
        "SELECT * FROM audit_logs WHERE businessId=? AND syncState='PENDING' ORDER BY createdAt LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        // limit is widened to Long for binding. In SQLite a negative LIMIT means no limit, so -1
        // would return every pending row.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfActorUserId: Int = getColumnIndexOrThrow(_stmt, "actorUserId")
        val _columnIndexOfActorUsername: Int = getColumnIndexOrThrow(_stmt, "actorUsername")
        val _columnIndexOfEventType: Int = getColumnIndexOrThrow(_stmt, "eventType")
        val _columnIndexOfEventMessage: Int = getColumnIndexOrThrow(_stmt, "eventMessage")
        val _columnIndexOfActionCode: Int = getColumnIndexOrThrow(_stmt, "actionCode")
        val _columnIndexOfEntityType: Int = getColumnIndexOrThrow(_stmt, "entityType")
        val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entityId")
        val _columnIndexOfMetadataJson: Int = getColumnIndexOrThrow(_stmt, "metadataJson")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
        val _columnIndexOfOriginPlatform: Int = getColumnIndexOrThrow(_stmt, "originPlatform")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        // The list starts empty and stays empty when nothing is pending. The method never returns
        // null.
        val _result: MutableList<AuditLogEntity> = mutableListOf()
        // Each step moves to the next row until the result is exhausted. Rows are read in the
        // ORDER BY createdAt order set in the SQL.
        while (_stmt.step()) {
          val _item: AuditLogEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpActorUserId: String?
          if (_stmt.isNull(_columnIndexOfActorUserId)) {
            _tmpActorUserId = null
          } else {
            _tmpActorUserId = _stmt.getText(_columnIndexOfActorUserId)
          }
          val _tmpActorUsername: String?
          if (_stmt.isNull(_columnIndexOfActorUsername)) {
            _tmpActorUsername = null
          } else {
            _tmpActorUsername = _stmt.getText(_columnIndexOfActorUsername)
          }
          val _tmpEventType: String
          _tmpEventType = _stmt.getText(_columnIndexOfEventType)
          val _tmpEventMessage: String
          _tmpEventMessage = _stmt.getText(_columnIndexOfEventMessage)
          val _tmpActionCode: String?
          if (_stmt.isNull(_columnIndexOfActionCode)) {
            _tmpActionCode = null
          } else {
            _tmpActionCode = _stmt.getText(_columnIndexOfActionCode)
          }
          val _tmpEntityType: String?
          if (_stmt.isNull(_columnIndexOfEntityType)) {
            _tmpEntityType = null
          } else {
            _tmpEntityType = _stmt.getText(_columnIndexOfEntityType)
          }
          val _tmpEntityId: String?
          if (_stmt.isNull(_columnIndexOfEntityId)) {
            _tmpEntityId = null
          } else {
            _tmpEntityId = _stmt.getText(_columnIndexOfEntityId)
          }
          val _tmpMetadataJson: String
          _tmpMetadataJson = _stmt.getText(_columnIndexOfMetadataJson)
          val _tmpDeviceId: String?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          }
          val _tmpDeviceName: String?
          if (_stmt.isNull(_columnIndexOfDeviceName)) {
            _tmpDeviceName = null
          } else {
            _tmpDeviceName = _stmt.getText(_columnIndexOfDeviceName)
          }
          val _tmpOriginPlatform: String
          _tmpOriginPlatform = _stmt.getText(_columnIndexOfOriginPlatform)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          // Builds one entity per row, with the same argument order as in byId.
          _item = AuditLogEntity(_tmpId,_tmpBusinessId,_tmpActorUserId,_tmpActorUsername,_tmpEventType,_tmpEventMessage,_tmpActionCode,_tmpEntityType,_tmpEntityId,_tmpMetadataJson,_tmpDeviceId,_tmpDeviceName,_tmpOriginPlatform,_tmpSyncState,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts pending rows for one business with the same WHERE clause as pending, but without a
   * limit.
   */
  public override suspend fun pendingCount(businessId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM audit_logs WHERE businessId=? AND syncState='PENDING'"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        val _result: Int
        // COUNT(*) with no GROUP BY always produces exactly one row, so this branch normally runs,
        // and the else branch with 0 is only a fallback.
        if (_stmt.step()) {
          val _tmp: Int
          // The count arrives as a 64-bit integer and is narrowed to Int. A count above
          // Int.MAX_VALUE would wrap.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns one page of one business's audit rows, newest first. It applies a half-open time
   * window, four exact-match filters and a free-text search, and an empty string for any filter or
   * for searchText disables it.
   */
  public override suspend fun list(
    businessId: String,
    searchText: String,
    eventType: String,
    entityType: String,
    actorUsername: String,
    originPlatform: String,
    startInclusive: Long,
    endExclusive: Long,
    limit: Int,
    offset: Int,
  ): List<AuditLogEntity> {
    // The WHERE clause uses the pattern (? = '' OR column = ?): if the first bound copy is empty
    // the condition is true and the filter is off. For example, with eventType "" every event type
    // passes, while "sale.completed" keeps only that exact type. The platform filter lowercases
    // both sides, so "Android" matches a stored "android". In the search block, each of the ten
    // columns is matched as a substring, and a % or _ inside searchText acts as a LIKE wildcard.
    val _sql: String = """
        |
        |        SELECT * FROM audit_logs
        |        WHERE businessId = ?
        |          AND createdAt >= ?
        |          AND createdAt < ?
        |          AND (? = '' OR eventType = ?)
        |          AND (? = '' OR entityType = ?)
        |          AND (? = '' OR actorUsername = ?)
        |          AND (? = '' OR LOWER(COALESCE(originPlatform, '')) = LOWER(?))
        |          AND (
        |              ? = '' OR
        |              actorUsername LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              eventType LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              eventMessage LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              actionCode LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              entityType LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              entityId LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              metadataJson LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              deviceId LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              deviceName LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              originPlatform LIKE '%' || ? || '%' COLLATE NOCASE
        |          )
        |        ORDER BY createdAt DESC,id DESC
        |        LIMIT ? OFFSET ?
        |        
        """.trimMargin()
    // Read-only and outside a transaction. Because of that, pages taken on separate calls can
    // shift if rows are inserted between calls.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Time window: startInclusive <= createdAt < endExclusive. With the window [1000, 2000), a
        // row at 2000 is left out and falls into the next window starting at 2000, so windows that
        // touch end to end never count a row twice.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, startInclusive)
        _argIndex = 3
        _stmt.bindLong(_argIndex, endExclusive)
        // Each filter value is bound twice, once for the empty check and once for the comparison,
        // because every ? placeholder needs its own value.
        _argIndex = 4
        _stmt.bindText(_argIndex, eventType)
        _argIndex = 5
        _stmt.bindText(_argIndex, eventType)
        _argIndex = 6
        _stmt.bindText(_argIndex, entityType)
        _argIndex = 7
        _stmt.bindText(_argIndex, entityType)
        _argIndex = 8
        _stmt.bindText(_argIndex, actorUsername)
        _argIndex = 9
        _stmt.bindText(_argIndex, actorUsername)
        // originPlatform fills positions 10 and 11, which feed the LOWER comparison in the SQL.
        _argIndex = 10
        _stmt.bindText(_argIndex, originPlatform)
        _argIndex = 11
        _stmt.bindText(_argIndex, originPlatform)
        // searchText fills positions 12 through 22, eleven in all: one for the empty check and ten
        // for the LIKE columns. Adding a searched column means adding a placeholder to the SQL and
        // shifting the limit and offset positions that follow.
        _argIndex = 12
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 13
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 14
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 15
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 16
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 17
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 18
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 19
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 20
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 21
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 22
        _stmt.bindText(_argIndex, searchText)
        // LIMIT and OFFSET go last, at positions 23 and 24. For pages of 50, page 3 uses limit 50
        // and offset 100. Sorting by createdAt DESC and then id DESC gives rows with the same
        // timestamp a fixed order, so a row does not appear on two adjacent pages.
        _argIndex = 23
        _stmt.bindLong(_argIndex, limit.toLong())
        _argIndex = 24
        _stmt.bindLong(_argIndex, offset.toLong())
        // Same name-based column lookup as in byId. SELECT * has to return every entity column or
        // this call throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfActorUserId: Int = getColumnIndexOrThrow(_stmt, "actorUserId")
        val _columnIndexOfActorUsername: Int = getColumnIndexOrThrow(_stmt, "actorUsername")
        val _columnIndexOfEventType: Int = getColumnIndexOrThrow(_stmt, "eventType")
        val _columnIndexOfEventMessage: Int = getColumnIndexOrThrow(_stmt, "eventMessage")
        val _columnIndexOfActionCode: Int = getColumnIndexOrThrow(_stmt, "actionCode")
        val _columnIndexOfEntityType: Int = getColumnIndexOrThrow(_stmt, "entityType")
        val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entityId")
        val _columnIndexOfMetadataJson: Int = getColumnIndexOrThrow(_stmt, "metadataJson")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
        val _columnIndexOfOriginPlatform: Int = getColumnIndexOrThrow(_stmt, "originPlatform")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        // The list is empty when the filters match nothing or when the offset passes the last
        // match.
        val _result: MutableList<AuditLogEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AuditLogEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpActorUserId: String?
          if (_stmt.isNull(_columnIndexOfActorUserId)) {
            _tmpActorUserId = null
          } else {
            _tmpActorUserId = _stmt.getText(_columnIndexOfActorUserId)
          }
          val _tmpActorUsername: String?
          if (_stmt.isNull(_columnIndexOfActorUsername)) {
            _tmpActorUsername = null
          } else {
            _tmpActorUsername = _stmt.getText(_columnIndexOfActorUsername)
          }
          val _tmpEventType: String
          _tmpEventType = _stmt.getText(_columnIndexOfEventType)
          val _tmpEventMessage: String
          _tmpEventMessage = _stmt.getText(_columnIndexOfEventMessage)
          val _tmpActionCode: String?
          if (_stmt.isNull(_columnIndexOfActionCode)) {
            _tmpActionCode = null
          } else {
            _tmpActionCode = _stmt.getText(_columnIndexOfActionCode)
          }
          val _tmpEntityType: String?
          if (_stmt.isNull(_columnIndexOfEntityType)) {
            _tmpEntityType = null
          } else {
            _tmpEntityType = _stmt.getText(_columnIndexOfEntityType)
          }
          val _tmpEntityId: String?
          if (_stmt.isNull(_columnIndexOfEntityId)) {
            _tmpEntityId = null
          } else {
            _tmpEntityId = _stmt.getText(_columnIndexOfEntityId)
          }
          val _tmpMetadataJson: String
          _tmpMetadataJson = _stmt.getText(_columnIndexOfMetadataJson)
          val _tmpDeviceId: String?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          }
          val _tmpDeviceName: String?
          if (_stmt.isNull(_columnIndexOfDeviceName)) {
            _tmpDeviceName = null
          } else {
            _tmpDeviceName = _stmt.getText(_columnIndexOfDeviceName)
          }
          val _tmpOriginPlatform: String
          _tmpOriginPlatform = _stmt.getText(_columnIndexOfOriginPlatform)
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = AuditLogEntity(_tmpId,_tmpBusinessId,_tmpActorUserId,_tmpActorUsername,_tmpEventType,_tmpEventMessage,_tmpActionCode,_tmpEntityType,_tmpEntityId,_tmpMetadataJson,_tmpDeviceId,_tmpDeviceName,_tmpOriginPlatform,_tmpSyncState,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Computes counts for the same filters as list, without paging, and returns them in one summary
   * row.
   */
  public override suspend fun summarize(
    businessId: String,
    searchText: String,
    eventType: String,
    entityType: String,
    actorUsername: String,
    originPlatform: String,
    startInclusive: Long,
    endExclusive: Long,
  ): AuditSummaryRow {
    // matchingLogs counts every filtered row. securityAlerts counts rows whose eventType starts
    // with one of four prefixes and also contains one of the listed keywords: "auth.login_failed"
    // counts, while "sale.failed" does not because its prefix is not listed. actors, eventTypes
    // and entities count distinct trimmed non-blank values, because the CASE gives NULL otherwise
    // and COUNT DISTINCT skips NULL, so "alice" and " alice " count once. devices uses deviceId,
    // else deviceName, else originPlatform or 'unknown'. An originPlatform of only spaces trims to
    // '', which still counts as one distinct value.
    val _sql: String = """
        |
        |        SELECT
        |            COUNT(*) AS matchingLogs,
        |            COALESCE(SUM(CASE
        |                WHEN (
        |                    eventType LIKE 'auth.%' OR eventType LIKE 'emergency.recovery.%' OR
        |                    eventType LIKE 'approval.%' OR eventType LIKE 'user.%'
        |                ) AND (
        |                    eventType LIKE '%failed%' OR eventType LIKE '%blocked%' OR eventType LIKE '%denied%' OR
        |                    eventType LIKE '%rejected%' OR eventType LIKE '%account_locked%' OR eventType LIKE '%expired%' OR
        |                    eventType LIKE '%unlock%' OR eventType LIKE '%security_changed%' OR eventType LIKE '%access_updated%' OR
        |                    eventType LIKE '%access_reset%' OR eventType LIKE '%password_change%' OR eventType LIKE '%tamper%' OR
        |                    eventType LIKE '%integrity_failed%'
        |                ) THEN 1 ELSE 0 END), 0) AS securityAlerts,
        |            COUNT(DISTINCT CASE WHEN TRIM(COALESCE(actorUsername, '')) <> '' THEN TRIM(actorUsername) END) AS actors,
        |            COUNT(DISTINCT CASE
        |                WHEN TRIM(COALESCE(deviceId, '')) <> '' THEN TRIM(deviceId)
        |                WHEN TRIM(COALESCE(deviceName, '')) <> '' THEN TRIM(deviceName)
        |                ELSE TRIM(COALESCE(originPlatform, 'unknown'))
        |            END) AS devices,
        |            COUNT(DISTINCT CASE WHEN TRIM(eventType) <> '' THEN TRIM(eventType) END) AS eventTypes,
        |            COUNT(DISTINCT CASE WHEN TRIM(COALESCE(entityType, '')) <> '' THEN TRIM(entityType) END) AS entities
        |        FROM audit_logs
        |        WHERE businessId = ?
        |          AND createdAt >= ?
        |          AND createdAt < ?
        |          AND (? = '' OR eventType = ?)
        |          AND (? = '' OR entityType = ?)
        |          AND (? = '' OR actorUsername = ?)
        |          AND (? = '' OR LOWER(COALESCE(originPlatform, '')) = LOWER(?))
        |          AND (
        |              ? = '' OR
        |              actorUsername LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              eventType LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              eventMessage LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              actionCode LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              entityType LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              entityId LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              metadataJson LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              deviceId LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              deviceName LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              originPlatform LIKE '%' || ? || '%' COLLATE NOCASE
        |          )
        |        
        """.trimMargin()
    // Read-only and outside a transaction, so the counts reflect the table at the moment this
    // query runs and may differ from a list call made separately.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, startInclusive)
        _argIndex = 3
        _stmt.bindLong(_argIndex, endExclusive)
        _argIndex = 4
        _stmt.bindText(_argIndex, eventType)
        _argIndex = 5
        _stmt.bindText(_argIndex, eventType)
        _argIndex = 6
        _stmt.bindText(_argIndex, entityType)
        _argIndex = 7
        _stmt.bindText(_argIndex, entityType)
        _argIndex = 8
        _stmt.bindText(_argIndex, actorUsername)
        _argIndex = 9
        _stmt.bindText(_argIndex, actorUsername)
        _argIndex = 10
        _stmt.bindText(_argIndex, originPlatform)
        _argIndex = 11
        _stmt.bindText(_argIndex, originPlatform)
        _argIndex = 12
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 13
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 14
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 15
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 16
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 17
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 18
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 19
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 20
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 21
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 22
        _stmt.bindText(_argIndex, searchText)
        // The parameter layout is identical to list up to position 22, and there are no limit or
        // offset parameters here.
        val _result: AuditSummaryRow
        // An aggregate with no GROUP BY always returns one row, even when no rows match. In that
        // case the SUM is NULL and COALESCE turns it into 0, so every field is 0 rather than
        // missing.
        if (_stmt.step()) {
          val _tmpMatchingLogs: Int
          // The six values are read by position 0 to 5, in the order of the SELECT list, and that
          // order must match the AuditSummaryRow constructor.
          _tmpMatchingLogs = _stmt.getLong(0).toInt()
          val _tmpSecurityAlerts: Int
          _tmpSecurityAlerts = _stmt.getLong(1).toInt()
          val _tmpActors: Int
          _tmpActors = _stmt.getLong(2).toInt()
          val _tmpDevices: Int
          _tmpDevices = _stmt.getLong(3).toInt()
          val _tmpEventTypes: Int
          _tmpEventTypes = _stmt.getLong(4).toInt()
          val _tmpEntities: Int
          _tmpEntities = _stmt.getLong(5).toInt()
          _result = AuditSummaryRow(_tmpMatchingLogs,_tmpSecurityAlerts,_tmpActors,_tmpDevices,_tmpEventTypes,_tmpEntities)
        } else {
          // Throws IllegalStateException if no row comes back, because the return type cannot be
          // null.
          error("The query result was empty, but expected a single row to return a NON-NULL object of type 'com.evvetro.pos.`data`.local.model.AuditSummaryRow'.")
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists the distinct non-blank event types within the time window for the given platform and
   * search. It does not apply the event type, entity type or actor filters.
   */
  public override suspend fun eventTypes(
    businessId: String,
    searchText: String,
    originPlatform: String,
    startInclusive: Long,
    endExclusive: Long,
  ): List<String> {
    // The rows are sorted case-insensitively. DISTINCT works on the stored text, so "Sale" and
    // "sale" are returned as two separate entries.
    val _sql: String = """
        |
        |        SELECT DISTINCT eventType FROM audit_logs
        |        WHERE businessId = ?
        |          AND createdAt >= ? AND createdAt < ?
        |          AND (? = '' OR LOWER(COALESCE(originPlatform, '')) = LOWER(?))
        |          AND TRIM(eventType) <> ''
        |          AND (
        |              ? = '' OR
        |              actorUsername LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              eventType LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              eventMessage LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              actionCode LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              entityType LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              entityId LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              metadataJson LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              deviceId LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              deviceName LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              originPlatform LIKE '%' || ? || '%' COLLATE NOCASE
        |          )
        |        ORDER BY eventType COLLATE NOCASE
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, startInclusive)
        _argIndex = 3
        _stmt.bindLong(_argIndex, endExclusive)
        _argIndex = 4
        _stmt.bindText(_argIndex, originPlatform)
        _argIndex = 5
        _stmt.bindText(_argIndex, originPlatform)
        _argIndex = 6
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 7
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 8
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 9
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 10
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 11
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 12
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 13
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 14
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 15
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 16
        _stmt.bindText(_argIndex, searchText)
        // Column 0 is the only selected column. eventType is never NULL in stored rows, so getText
        // is called without a null check.
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists the distinct non-blank entity types using the same window, platform and search filters
   * as eventTypes.
   */
  public override suspend fun entityTypes(
    businessId: String,
    searchText: String,
    originPlatform: String,
    startInclusive: Long,
    endExclusive: Long,
  ): List<String> {
    // COALESCE maps NULL to '' and the TRIM condition then drops it together with blank values, so
    // every returned string is non-empty. Values are not trimmed in the output, so "sale" and "
    // sale" come back as two entries.
    val _sql: String = """
        |
        |        SELECT DISTINCT COALESCE(entityType, '') FROM audit_logs
        |        WHERE businessId = ?
        |          AND createdAt >= ? AND createdAt < ?
        |          AND (? = '' OR LOWER(COALESCE(originPlatform, '')) = LOWER(?))
        |          AND TRIM(COALESCE(entityType, '')) <> ''
        |          AND (
        |              ? = '' OR
        |              actorUsername LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              eventType LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              eventMessage LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              actionCode LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              entityType LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              entityId LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              metadataJson LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              deviceId LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              deviceName LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              originPlatform LIKE '%' || ? || '%' COLLATE NOCASE
        |          )
        |        ORDER BY entityType COLLATE NOCASE
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, startInclusive)
        _argIndex = 3
        _stmt.bindLong(_argIndex, endExclusive)
        _argIndex = 4
        _stmt.bindText(_argIndex, originPlatform)
        _argIndex = 5
        _stmt.bindText(_argIndex, originPlatform)
        _argIndex = 6
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 7
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 8
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 9
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 10
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 11
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 12
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 13
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 14
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 15
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 16
        _stmt.bindText(_argIndex, searchText)
        // Each row yields one string from column 0, and COALESCE in the SQL means it is never
        // NULL.
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists the distinct non-blank actor usernames. It applies the event type, entity type, platform
   * and search filters, but no actor filter, so every actor matching the other filters is listed.
   */
  public override suspend fun actors(
    businessId: String,
    searchText: String,
    eventType: String,
    entityType: String,
    originPlatform: String,
    startInclusive: Long,
    endExclusive: Long,
  ): List<String> {
    // The parameter layout here differs from list: the event type and entity type pairs come first
    // (4 to 7), then the platform pair (8, 9), then the search at 10 to 20.
    val _sql: String = """
        |
        |        SELECT DISTINCT COALESCE(actorUsername, '') FROM audit_logs
        |        WHERE businessId = ?
        |          AND createdAt >= ? AND createdAt < ?
        |          AND (? = '' OR eventType = ?)
        |          AND (? = '' OR entityType = ?)
        |          AND (? = '' OR LOWER(COALESCE(originPlatform, '')) = LOWER(?))
        |          AND TRIM(COALESCE(actorUsername, '')) <> ''
        |          AND (
        |              ? = '' OR
        |              actorUsername LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              eventType LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              eventMessage LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              actionCode LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              entityType LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              entityId LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              metadataJson LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              deviceId LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              deviceName LIKE '%' || ? || '%' COLLATE NOCASE OR
        |              originPlatform LIKE '%' || ? || '%' COLLATE NOCASE
        |          )
        |        ORDER BY actorUsername COLLATE NOCASE
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Twenty parameters are bound in total, and the positions must follow the ? order in the
        // SQL above.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, startInclusive)
        _argIndex = 3
        _stmt.bindLong(_argIndex, endExclusive)
        _argIndex = 4
        _stmt.bindText(_argIndex, eventType)
        _argIndex = 5
        _stmt.bindText(_argIndex, eventType)
        _argIndex = 6
        _stmt.bindText(_argIndex, entityType)
        _argIndex = 7
        _stmt.bindText(_argIndex, entityType)
        _argIndex = 8
        _stmt.bindText(_argIndex, originPlatform)
        _argIndex = 9
        _stmt.bindText(_argIndex, originPlatform)
        _argIndex = 10
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 11
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 12
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 13
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 14
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 15
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 16
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 17
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 18
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 19
        _stmt.bindText(_argIndex, searchText)
        _argIndex = 20
        _stmt.bindText(_argIndex, searchText)
        // NULL and blank usernames are filtered out in SQL, so every entry is a non-empty string.
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists the lowercased distinct platforms used in the time window. Only the business and time
   * filters apply, and "Android" and "android" collapse into one "android".
   */
  public override suspend fun platforms(
    businessId: String,
    startInclusive: Long,
    endExclusive: Long,
  ): List<String> {
    // DISTINCT is applied after LOWER, so case variants merge. Rows with a NULL or blank
    // originPlatform are excluded.
    val _sql: String = """
        |
        |        SELECT DISTINCT LOWER(COALESCE(originPlatform, '')) FROM audit_logs
        |        WHERE businessId = ?
        |          AND createdAt >= ? AND createdAt < ?
        |          AND TRIM(COALESCE(originPlatform, '')) <> ''
        |        ORDER BY originPlatform COLLATE NOCASE
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Only three parameters are bound: the business and the two ends of the time window.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, startInclusive)
        _argIndex = 3
        _stmt.bindLong(_argIndex, endExclusive)
        // Empty when the business has no rows with a platform in the window.
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets one row's syncState to 'SYNCED' so that pending and pendingCount no longer return it. An
   * id that matches no row changes nothing and raises no error, and calling it again on the same
   * id has no further effect.
   */
  public override suspend fun markSynced(id: String): Unit {
    val _sql: String = "UPDATE audit_logs SET syncState='SYNCED' WHERE id=?"
    // Runs read-write inside a transaction, the same mode as insert.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // A single step runs the UPDATE. The result is not inspected, so the number of changed
        // rows is never reported back.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reports the type converters this DAO needs. Both lists are empty because every column is read
   * and written as a plain String or Long.
   */
  public companion object {
    public fun getRequiredColumnConverters(): List<KClass<*>> = emptyList()

    public fun getRequiredDaoReturnTypeConverters(): List<KClass<*>> = emptyList()
  }
}
