/*
 * Persists receipt security records and their cloud anchor rows in SQLite through Room, and reads
 * them back for a single business at a time. Records are only ever inserted, while an anchor row
 * is inserted or, if one already exists for the same record id, overwritten. Every method runs its
 * SQL through performSuspending on the shared db. Writes pass false, true, and reads pass true,
 * false. Each read prepares one statement, binds its arguments by position, resolves result
 * columns by name, steps once or loops to build entities, and closes the statement in a finally
 * block. The lookups by descending id (lastRecord, previousRecord) and the anchor queries
 * (pendingAnchors, anchoredCount) give callers the newest record, its predecessor, and which
 * records still lack a non-blank anchoredAt.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.room3.EntityInsertAdapter
import androidx.room3.EntityUpsertAdapter
import androidx.room3.RoomDatabase
import androidx.room3.util.getColumnIndexOrThrow
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.ReceiptCloudAnchorEntity
import com.evvetro.pos.data.local.entity.ReceiptSecurityRecordEntity
import kotlin.reflect.KClass

@Suppress("UNUSED_VARIABLE")
public class ReceiptSecurityDao_Impl(
  db: RoomDatabase,
) : ReceiptSecurityDao {
  /**
   * Database handed to performSuspending by every method. It supplies the connection that each
   * adapter and prepared statement runs on.
   */
  private val db: RoomDatabase

  /**
   * Adapter used only by insertRecord. Its statement and bind order are fixed at construction and
   * reused for every insert.
   */
  private val insertAdapterOfReceiptSecurityRecordEntity: EntityInsertAdapter<ReceiptSecurityRecordEntity>

  /**
   * Adapter used only by upsertAnchor. It pairs an insert with an update keyed on
   * receiptSecurityRecordId.
   */
  private val upsertAdapterOfReceiptCloudAnchorEntity: EntityUpsertAdapter<ReceiptCloudAnchorEntity>
  init {
    this.db = db
    this.insertAdapterOfReceiptSecurityRecordEntity = object : EntityInsertAdapter<ReceiptSecurityRecordEntity>() {
      // OR ABORT makes a constraint conflict fail the statement and surface as an exception
      // instead of replacing the row. nullif(?, 0) turns a bound id of 0 into NULL, so SQLite
      // chooses the key when id is the table's integer rowid key. Any nonzero id is stored exactly
      // as given.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `receipt_security_records` (`id`,`businessId`,`receiptType`,`entityRef`,`receiptNumber`,`payloadVersion`,`payloadHash`,`payloadJson`,`signatureB64`,`publicKeyB64`,`keyId`,`previousChainHash`,`chainHash`,`sealOrigin`,`sealedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Positions 1 to 15 must follow the column list in createQuery one for one. Reordering
      // either side silently stores values in the wrong columns. payloadVersion is an Int and is
      // widened to Long for binding.
      protected override fun bind(statement: SQLiteStatement, entity: ReceiptSecurityRecordEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.businessId)
        statement.bindText(3, entity.receiptType)
        statement.bindText(4, entity.entityRef)
        statement.bindText(5, entity.receiptNumber)
        statement.bindLong(6, entity.payloadVersion.toLong())
        statement.bindText(7, entity.payloadHash)
        statement.bindText(8, entity.payloadJson)
        statement.bindText(9, entity.signatureB64)
        statement.bindText(10, entity.publicKeyB64)
        statement.bindText(11, entity.keyId)
        statement.bindText(12, entity.previousChainHash)
        statement.bindText(13, entity.chainHash)
        statement.bindText(14, entity.sealOrigin)
        statement.bindText(15, entity.sealedAt)
      }
    }
    // Room's upsert adapter runs the insert first and falls back to the update when that insert
    // hits a unique or primary key conflict. Calling it twice for the same record id therefore
    // leaves one row holding the latest values.
    this.upsertAdapterOfReceiptCloudAnchorEntity = EntityUpsertAdapter<ReceiptCloudAnchorEntity>(object : EntityInsertAdapter<ReceiptCloudAnchorEntity>() {
      // This is a plain INSERT with SQLite's default ABORT behaviour. The conflict it raises on an
      // existing anchor is the signal the upsert adapter uses to switch to the update statement.
      protected override fun createQuery(): String =
          "INSERT INTO `receipt_cloud_anchors` (`receiptSecurityRecordId`,`keyId`,`chainHash`,`cloudAnchorId`,`anchoredAt`,`lastAttemptAt`,`lastError`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ReceiptCloudAnchorEntity) {
        statement.bindLong(1, entity.receiptSecurityRecordId)
        statement.bindText(2, entity.keyId)
        statement.bindText(3, entity.chainHash)
        statement.bindText(4, entity.cloudAnchorId)
        statement.bindText(5, entity.anchoredAt)
        statement.bindText(6, entity.lastAttemptAt)
        statement.bindText(7, entity.lastError)
      }
    }, object : EntityDeleteOrUpdateAdapter<ReceiptCloudAnchorEntity>() {
      // The WHERE clause matches on receiptSecurityRecordId, so that column acts as the anchor's
      // key. At most one anchor row per security record is updated.
      protected override fun createQuery(): String =
          "UPDATE `receipt_cloud_anchors` SET `receiptSecurityRecordId` = ?,`keyId` = ?,`chainHash` = ?,`cloudAnchorId` = ?,`anchoredAt` = ?,`lastAttemptAt` = ?,`lastError` = ? WHERE `receiptSecurityRecordId` = ?"

      // Slots 1 to 7 fill the SET list in the same order as the insert. The key column is written
      // back with its own value.
      protected override fun bind(statement: SQLiteStatement, entity: ReceiptCloudAnchorEntity) {
        statement.bindLong(1, entity.receiptSecurityRecordId)
        statement.bindText(2, entity.keyId)
        statement.bindText(3, entity.chainHash)
        statement.bindText(4, entity.cloudAnchorId)
        statement.bindText(5, entity.anchoredAt)
        statement.bindText(6, entity.lastAttemptAt)
        statement.bindText(7, entity.lastError)
        // The eighth parameter feeds the WHERE clause. It reuses the same id as slot 1, so an
        // update never moves an anchor to a different record.
        statement.bindLong(8, entity.receiptSecurityRecordId)
      }
    })
  }

  /**
   * Runs as a write inside a transaction and returns the row id of the new record. For an entity
   * with id 0 that is the key SQLite assigned, for example the next id after the current highest.
   * A conflicting insert throws rather than returning a value.
   */
  public override suspend fun insertRecord(record: ReceiptSecurityRecordEntity): Long = performSuspending(db, false, true) { _connection ->
    insertAdapterOfReceiptSecurityRecordEntity.insertAndReturnId(_connection, record)
  }

  /**
   * Write inside a transaction. Callers can use it both to create an anchor after a first attempt
   * and to later record anchoredAt, lastAttemptAt or lastError for the same record id.
   */
  public override suspend fun upsertAnchor(anchor: ReceiptCloudAnchorEntity) = performSuspending(db, false, true) { _connection ->
    upsertAdapterOfReceiptCloudAnchorEntity.upsert(_connection, anchor)
  }

  /**
   * Looks up a record by the combination of businessId, receiptType and entityRef. It returns null
   * when nothing matches. There is no ORDER BY, so if several rows match, SQLite decides which one
   * LIMIT 1 keeps.
   */
  public override suspend fun byEntity(
    businessId: String,
    receiptType: String,
    entityRef: String,
  ): ReceiptSecurityRecordEntity? {
    val _sql: String = "SELECT * FROM receipt_security_records WHERE businessId = ? AND receiptType = ? AND entityRef = ? LIMIT 1"
    // Read-only access without a transaction. The lambda's value (the entity or null) becomes the
    // method's result.
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the statement even when binding, column lookup or entity
      // construction throws.
      try {
        // Bind positions are 1-based and follow the order of the placeholders in _sql.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, receiptType)
        _argIndex = 3
        _stmt.bindText(_argIndex, entityRef)
        // Columns are resolved by name because SELECT * returns them in table order. A column
        // missing from the result makes getColumnIndexOrThrow throw before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfReceiptType: Int = getColumnIndexOrThrow(_stmt, "receiptType")
        val _columnIndexOfEntityRef: Int = getColumnIndexOrThrow(_stmt, "entityRef")
        val _columnIndexOfReceiptNumber: Int = getColumnIndexOrThrow(_stmt, "receiptNumber")
        val _columnIndexOfPayloadVersion: Int = getColumnIndexOrThrow(_stmt, "payloadVersion")
        val _columnIndexOfPayloadHash: Int = getColumnIndexOrThrow(_stmt, "payloadHash")
        val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payloadJson")
        val _columnIndexOfSignatureB64: Int = getColumnIndexOrThrow(_stmt, "signatureB64")
        val _columnIndexOfPublicKeyB64: Int = getColumnIndexOrThrow(_stmt, "publicKeyB64")
        val _columnIndexOfKeyId: Int = getColumnIndexOrThrow(_stmt, "keyId")
        val _columnIndexOfPreviousChainHash: Int = getColumnIndexOrThrow(_stmt, "previousChainHash")
        val _columnIndexOfChainHash: Int = getColumnIndexOrThrow(_stmt, "chainHash")
        val _columnIndexOfSealOrigin: Int = getColumnIndexOrThrow(_stmt, "sealOrigin")
        val _columnIndexOfSealedAt: Int = getColumnIndexOrThrow(_stmt, "sealedAt")
        val _result: ReceiptSecurityRecordEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpReceiptType: String
          _tmpReceiptType = _stmt.getText(_columnIndexOfReceiptType)
          val _tmpEntityRef: String
          _tmpEntityRef = _stmt.getText(_columnIndexOfEntityRef)
          val _tmpReceiptNumber: String
          _tmpReceiptNumber = _stmt.getText(_columnIndexOfReceiptNumber)
          val _tmpPayloadVersion: Int
          // payloadVersion is stored as an integer, read as Long and narrowed to Int. Values
          // outside the Int range would not round-trip.
          _tmpPayloadVersion = _stmt.getLong(_columnIndexOfPayloadVersion).toInt()
          val _tmpPayloadHash: String
          _tmpPayloadHash = _stmt.getText(_columnIndexOfPayloadHash)
          val _tmpPayloadJson: String
          _tmpPayloadJson = _stmt.getText(_columnIndexOfPayloadJson)
          val _tmpSignatureB64: String
          _tmpSignatureB64 = _stmt.getText(_columnIndexOfSignatureB64)
          val _tmpPublicKeyB64: String
          _tmpPublicKeyB64 = _stmt.getText(_columnIndexOfPublicKeyB64)
          val _tmpKeyId: String
          _tmpKeyId = _stmt.getText(_columnIndexOfKeyId)
          val _tmpPreviousChainHash: String
          _tmpPreviousChainHash = _stmt.getText(_columnIndexOfPreviousChainHash)
          val _tmpChainHash: String
          _tmpChainHash = _stmt.getText(_columnIndexOfChainHash)
          val _tmpSealOrigin: String
          _tmpSealOrigin = _stmt.getText(_columnIndexOfSealOrigin)
          val _tmpSealedAt: String
          _tmpSealedAt = _stmt.getText(_columnIndexOfSealedAt)
          _result = ReceiptSecurityRecordEntity(
            id = _tmpId,
            businessId = _tmpBusinessId,
            receiptType = _tmpReceiptType,
            entityRef = _tmpEntityRef,
            receiptNumber = _tmpReceiptNumber,
            payloadVersion = _tmpPayloadVersion,
            payloadHash = _tmpPayloadHash,
            payloadJson = _tmpPayloadJson,
            signatureB64 = _tmpSignatureB64,
            publicKeyB64 = _tmpPublicKeyB64,
            keyId = _tmpKeyId,
            previousChainHash = _tmpPreviousChainHash,
            chainHash = _tmpChainHash,
            sealOrigin = _tmpSealOrigin,
            sealedAt = _tmpSealedAt,
          )
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up a record by receipt number within one business. It returns null when absent. Without
   * ORDER BY, duplicate numbers leave the choice of row to SQLite.
   */
  public override suspend fun byReceiptNumber(businessId: String, receiptNumber: String): ReceiptSecurityRecordEntity? {
    val _sql: String =
        "SELECT * FROM receipt_security_records WHERE businessId = ? AND receiptNumber = ? LIMIT 1"
    // Same read pattern as byEntity: read-only, no transaction, statement closed in finally.
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        _stmt.bindText(_argIndex, receiptNumber)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfReceiptType: Int = getColumnIndexOrThrow(_stmt, "receiptType")
        val _columnIndexOfEntityRef: Int = getColumnIndexOrThrow(_stmt, "entityRef")
        val _columnIndexOfReceiptNumber: Int = getColumnIndexOrThrow(_stmt, "receiptNumber")
        val _columnIndexOfPayloadVersion: Int = getColumnIndexOrThrow(_stmt, "payloadVersion")
        val _columnIndexOfPayloadHash: Int = getColumnIndexOrThrow(_stmt, "payloadHash")
        val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payloadJson")
        val _columnIndexOfSignatureB64: Int = getColumnIndexOrThrow(_stmt, "signatureB64")
        val _columnIndexOfPublicKeyB64: Int = getColumnIndexOrThrow(_stmt, "publicKeyB64")
        val _columnIndexOfKeyId: Int = getColumnIndexOrThrow(_stmt, "keyId")
        val _columnIndexOfPreviousChainHash: Int = getColumnIndexOrThrow(_stmt, "previousChainHash")
        val _columnIndexOfChainHash: Int = getColumnIndexOrThrow(_stmt, "chainHash")
        val _columnIndexOfSealOrigin: Int = getColumnIndexOrThrow(_stmt, "sealOrigin")
        val _columnIndexOfSealedAt: Int = getColumnIndexOrThrow(_stmt, "sealedAt")
        val _result: ReceiptSecurityRecordEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpReceiptType: String
          _tmpReceiptType = _stmt.getText(_columnIndexOfReceiptType)
          val _tmpEntityRef: String
          _tmpEntityRef = _stmt.getText(_columnIndexOfEntityRef)
          val _tmpReceiptNumber: String
          _tmpReceiptNumber = _stmt.getText(_columnIndexOfReceiptNumber)
          val _tmpPayloadVersion: Int
          _tmpPayloadVersion = _stmt.getLong(_columnIndexOfPayloadVersion).toInt()
          val _tmpPayloadHash: String
          _tmpPayloadHash = _stmt.getText(_columnIndexOfPayloadHash)
          val _tmpPayloadJson: String
          _tmpPayloadJson = _stmt.getText(_columnIndexOfPayloadJson)
          val _tmpSignatureB64: String
          _tmpSignatureB64 = _stmt.getText(_columnIndexOfSignatureB64)
          val _tmpPublicKeyB64: String
          _tmpPublicKeyB64 = _stmt.getText(_columnIndexOfPublicKeyB64)
          val _tmpKeyId: String
          _tmpKeyId = _stmt.getText(_columnIndexOfKeyId)
          val _tmpPreviousChainHash: String
          _tmpPreviousChainHash = _stmt.getText(_columnIndexOfPreviousChainHash)
          val _tmpChainHash: String
          _tmpChainHash = _stmt.getText(_columnIndexOfChainHash)
          val _tmpSealOrigin: String
          _tmpSealOrigin = _stmt.getText(_columnIndexOfSealOrigin)
          val _tmpSealedAt: String
          _tmpSealedAt = _stmt.getText(_columnIndexOfSealedAt)
          _result = ReceiptSecurityRecordEntity(
            id = _tmpId,
            businessId = _tmpBusinessId,
            receiptType = _tmpReceiptType,
            entityRef = _tmpEntityRef,
            receiptNumber = _tmpReceiptNumber,
            payloadVersion = _tmpPayloadVersion,
            payloadHash = _tmpPayloadHash,
            payloadJson = _tmpPayloadJson,
            signatureB64 = _tmpSignatureB64,
            publicKeyB64 = _tmpPublicKeyB64,
            keyId = _tmpKeyId,
            previousChainHash = _tmpPreviousChainHash,
            chainHash = _tmpChainHash,
            sealOrigin = _tmpSealOrigin,
            sealedAt = _tmpSealedAt,
          )
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the record with the highest id for the business, or null when the business has none.
   * For ids 3, 7 and 9 it returns 9.
   */
  public override suspend fun lastRecord(businessId: String): ReceiptSecurityRecordEntity? {
    val _sql: String =
        "SELECT * FROM receipt_security_records WHERE businessId = ? ORDER BY id DESC LIMIT 1"
    // Read-only, with the statement closed in finally, as in the other lookups.
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfReceiptType: Int = getColumnIndexOrThrow(_stmt, "receiptType")
        val _columnIndexOfEntityRef: Int = getColumnIndexOrThrow(_stmt, "entityRef")
        val _columnIndexOfReceiptNumber: Int = getColumnIndexOrThrow(_stmt, "receiptNumber")
        val _columnIndexOfPayloadVersion: Int = getColumnIndexOrThrow(_stmt, "payloadVersion")
        val _columnIndexOfPayloadHash: Int = getColumnIndexOrThrow(_stmt, "payloadHash")
        val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payloadJson")
        val _columnIndexOfSignatureB64: Int = getColumnIndexOrThrow(_stmt, "signatureB64")
        val _columnIndexOfPublicKeyB64: Int = getColumnIndexOrThrow(_stmt, "publicKeyB64")
        val _columnIndexOfKeyId: Int = getColumnIndexOrThrow(_stmt, "keyId")
        val _columnIndexOfPreviousChainHash: Int = getColumnIndexOrThrow(_stmt, "previousChainHash")
        val _columnIndexOfChainHash: Int = getColumnIndexOrThrow(_stmt, "chainHash")
        val _columnIndexOfSealOrigin: Int = getColumnIndexOrThrow(_stmt, "sealOrigin")
        val _columnIndexOfSealedAt: Int = getColumnIndexOrThrow(_stmt, "sealedAt")
        val _result: ReceiptSecurityRecordEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpReceiptType: String
          _tmpReceiptType = _stmt.getText(_columnIndexOfReceiptType)
          val _tmpEntityRef: String
          _tmpEntityRef = _stmt.getText(_columnIndexOfEntityRef)
          val _tmpReceiptNumber: String
          _tmpReceiptNumber = _stmt.getText(_columnIndexOfReceiptNumber)
          val _tmpPayloadVersion: Int
          _tmpPayloadVersion = _stmt.getLong(_columnIndexOfPayloadVersion).toInt()
          val _tmpPayloadHash: String
          _tmpPayloadHash = _stmt.getText(_columnIndexOfPayloadHash)
          val _tmpPayloadJson: String
          _tmpPayloadJson = _stmt.getText(_columnIndexOfPayloadJson)
          val _tmpSignatureB64: String
          _tmpSignatureB64 = _stmt.getText(_columnIndexOfSignatureB64)
          val _tmpPublicKeyB64: String
          _tmpPublicKeyB64 = _stmt.getText(_columnIndexOfPublicKeyB64)
          val _tmpKeyId: String
          _tmpKeyId = _stmt.getText(_columnIndexOfKeyId)
          val _tmpPreviousChainHash: String
          _tmpPreviousChainHash = _stmt.getText(_columnIndexOfPreviousChainHash)
          val _tmpChainHash: String
          _tmpChainHash = _stmt.getText(_columnIndexOfChainHash)
          val _tmpSealOrigin: String
          _tmpSealOrigin = _stmt.getText(_columnIndexOfSealOrigin)
          val _tmpSealedAt: String
          _tmpSealedAt = _stmt.getText(_columnIndexOfSealedAt)
          _result = ReceiptSecurityRecordEntity(
            id = _tmpId,
            businessId = _tmpBusinessId,
            receiptType = _tmpReceiptType,
            entityRef = _tmpEntityRef,
            receiptNumber = _tmpReceiptNumber,
            payloadVersion = _tmpPayloadVersion,
            payloadHash = _tmpPayloadHash,
            payloadJson = _tmpPayloadJson,
            signatureB64 = _tmpSignatureB64,
            publicKeyB64 = _tmpPublicKeyB64,
            keyId = _tmpKeyId,
            previousChainHash = _tmpPreviousChainHash,
            chainHash = _tmpChainHash,
            sealOrigin = _tmpSealOrigin,
            sealedAt = _tmpSealedAt,
          )
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the record with the largest id strictly below recordId in the same business. With ids
   * 3, 7 and 9, recordId 9 gives 7 and recordId 3 gives null. recordId itself does not have to
   * exist, so 8 also gives 7.
   */
  public override suspend fun previousRecord(businessId: String, recordId: Long):
      ReceiptSecurityRecordEntity? {
    val _sql: String =
        "SELECT * FROM receipt_security_records WHERE businessId = ? AND id < ? ORDER BY id DESC LIMIT 1"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        // recordId is bound as an integer, so the id < ? comparison is numeric.
        _stmt.bindLong(_argIndex, recordId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfReceiptType: Int = getColumnIndexOrThrow(_stmt, "receiptType")
        val _columnIndexOfEntityRef: Int = getColumnIndexOrThrow(_stmt, "entityRef")
        val _columnIndexOfReceiptNumber: Int = getColumnIndexOrThrow(_stmt, "receiptNumber")
        val _columnIndexOfPayloadVersion: Int = getColumnIndexOrThrow(_stmt, "payloadVersion")
        val _columnIndexOfPayloadHash: Int = getColumnIndexOrThrow(_stmt, "payloadHash")
        val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payloadJson")
        val _columnIndexOfSignatureB64: Int = getColumnIndexOrThrow(_stmt, "signatureB64")
        val _columnIndexOfPublicKeyB64: Int = getColumnIndexOrThrow(_stmt, "publicKeyB64")
        val _columnIndexOfKeyId: Int = getColumnIndexOrThrow(_stmt, "keyId")
        val _columnIndexOfPreviousChainHash: Int = getColumnIndexOrThrow(_stmt, "previousChainHash")
        val _columnIndexOfChainHash: Int = getColumnIndexOrThrow(_stmt, "chainHash")
        val _columnIndexOfSealOrigin: Int = getColumnIndexOrThrow(_stmt, "sealOrigin")
        val _columnIndexOfSealedAt: Int = getColumnIndexOrThrow(_stmt, "sealedAt")
        val _result: ReceiptSecurityRecordEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpReceiptType: String
          _tmpReceiptType = _stmt.getText(_columnIndexOfReceiptType)
          val _tmpEntityRef: String
          _tmpEntityRef = _stmt.getText(_columnIndexOfEntityRef)
          val _tmpReceiptNumber: String
          _tmpReceiptNumber = _stmt.getText(_columnIndexOfReceiptNumber)
          val _tmpPayloadVersion: Int
          _tmpPayloadVersion = _stmt.getLong(_columnIndexOfPayloadVersion).toInt()
          val _tmpPayloadHash: String
          _tmpPayloadHash = _stmt.getText(_columnIndexOfPayloadHash)
          val _tmpPayloadJson: String
          _tmpPayloadJson = _stmt.getText(_columnIndexOfPayloadJson)
          val _tmpSignatureB64: String
          _tmpSignatureB64 = _stmt.getText(_columnIndexOfSignatureB64)
          val _tmpPublicKeyB64: String
          _tmpPublicKeyB64 = _stmt.getText(_columnIndexOfPublicKeyB64)
          val _tmpKeyId: String
          _tmpKeyId = _stmt.getText(_columnIndexOfKeyId)
          val _tmpPreviousChainHash: String
          _tmpPreviousChainHash = _stmt.getText(_columnIndexOfPreviousChainHash)
          val _tmpChainHash: String
          _tmpChainHash = _stmt.getText(_columnIndexOfChainHash)
          val _tmpSealOrigin: String
          _tmpSealOrigin = _stmt.getText(_columnIndexOfSealOrigin)
          val _tmpSealedAt: String
          _tmpSealedAt = _stmt.getText(_columnIndexOfSealedAt)
          _result = ReceiptSecurityRecordEntity(
            id = _tmpId,
            businessId = _tmpBusinessId,
            receiptType = _tmpReceiptType,
            entityRef = _tmpEntityRef,
            receiptNumber = _tmpReceiptNumber,
            payloadVersion = _tmpPayloadVersion,
            payloadHash = _tmpPayloadHash,
            payloadJson = _tmpPayloadJson,
            signatureB64 = _tmpSignatureB64,
            publicKeyB64 = _tmpPublicKeyB64,
            keyId = _tmpKeyId,
            previousChainHash = _tmpPreviousChainHash,
            chainHash = _tmpChainHash,
            sealOrigin = _tmpSealOrigin,
            sealedAt = _tmpSealedAt,
          )
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists records whose anchoring is still outstanding, oldest id first, capped at limit.
   */
  public override suspend fun pendingAnchors(businessId: String, limit: Int):
      List<ReceiptSecurityRecordEntity> {
    // The LEFT JOIN keeps records that have no anchor row, and for those the anchor columns are
    // NULL, so IS NULL covers both a missing anchor and a NULL anchoredAt. TRIM(...) = '' also
    // treats blank or whitespace-only anchoredAt as pending. trimMargin strips the leading |
    // margins before the SQL is prepared.
    val _sql: String = """
        |
        |        SELECT rs.* FROM receipt_security_records rs
        |        LEFT JOIN receipt_cloud_anchors ca ON ca.receiptSecurityRecordId = rs.id
        |        WHERE rs.businessId = ? AND (ca.anchoredAt IS NULL OR TRIM(ca.anchoredAt) = '')
        |        ORDER BY rs.id ASC LIMIT ?
        |        
        """.trimMargin()
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        _argIndex = 2
        // The limit is bound as an integer. SQLite treats a negative LIMIT as no upper bound, and
        // 0 returns no rows.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
        val _columnIndexOfReceiptType: Int = getColumnIndexOrThrow(_stmt, "receiptType")
        val _columnIndexOfEntityRef: Int = getColumnIndexOrThrow(_stmt, "entityRef")
        val _columnIndexOfReceiptNumber: Int = getColumnIndexOrThrow(_stmt, "receiptNumber")
        val _columnIndexOfPayloadVersion: Int = getColumnIndexOrThrow(_stmt, "payloadVersion")
        val _columnIndexOfPayloadHash: Int = getColumnIndexOrThrow(_stmt, "payloadHash")
        val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payloadJson")
        val _columnIndexOfSignatureB64: Int = getColumnIndexOrThrow(_stmt, "signatureB64")
        val _columnIndexOfPublicKeyB64: Int = getColumnIndexOrThrow(_stmt, "publicKeyB64")
        val _columnIndexOfKeyId: Int = getColumnIndexOrThrow(_stmt, "keyId")
        val _columnIndexOfPreviousChainHash: Int = getColumnIndexOrThrow(_stmt, "previousChainHash")
        val _columnIndexOfChainHash: Int = getColumnIndexOrThrow(_stmt, "chainHash")
        val _columnIndexOfSealOrigin: Int = getColumnIndexOrThrow(_stmt, "sealOrigin")
        val _columnIndexOfSealedAt: Int = getColumnIndexOrThrow(_stmt, "sealedAt")
        // Starts empty, so a business with nothing pending yields an empty list rather than null.
        val _result: MutableList<ReceiptSecurityRecordEntity> = mutableListOf()
        // Loops over every returned row, at most limit of them, keeping the ascending id order
        // from the query.
        while (_stmt.step()) {
          val _item: ReceiptSecurityRecordEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpBusinessId: String
          _tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
          val _tmpReceiptType: String
          _tmpReceiptType = _stmt.getText(_columnIndexOfReceiptType)
          val _tmpEntityRef: String
          _tmpEntityRef = _stmt.getText(_columnIndexOfEntityRef)
          val _tmpReceiptNumber: String
          _tmpReceiptNumber = _stmt.getText(_columnIndexOfReceiptNumber)
          val _tmpPayloadVersion: Int
          _tmpPayloadVersion = _stmt.getLong(_columnIndexOfPayloadVersion).toInt()
          val _tmpPayloadHash: String
          _tmpPayloadHash = _stmt.getText(_columnIndexOfPayloadHash)
          val _tmpPayloadJson: String
          _tmpPayloadJson = _stmt.getText(_columnIndexOfPayloadJson)
          val _tmpSignatureB64: String
          _tmpSignatureB64 = _stmt.getText(_columnIndexOfSignatureB64)
          val _tmpPublicKeyB64: String
          _tmpPublicKeyB64 = _stmt.getText(_columnIndexOfPublicKeyB64)
          val _tmpKeyId: String
          _tmpKeyId = _stmt.getText(_columnIndexOfKeyId)
          val _tmpPreviousChainHash: String
          _tmpPreviousChainHash = _stmt.getText(_columnIndexOfPreviousChainHash)
          val _tmpChainHash: String
          _tmpChainHash = _stmt.getText(_columnIndexOfChainHash)
          val _tmpSealOrigin: String
          _tmpSealOrigin = _stmt.getText(_columnIndexOfSealOrigin)
          val _tmpSealedAt: String
          _tmpSealedAt = _stmt.getText(_columnIndexOfSealedAt)
          // Uses positional arguments, so this order must match the entity's constructor
          // parameters exactly. Swapping two String parameters there would not cause a compile
          // error here.
          _item = ReceiptSecurityRecordEntity(_tmpId,_tmpBusinessId,_tmpReceiptType,_tmpEntityRef,_tmpReceiptNumber,_tmpPayloadVersion,_tmpPayloadHash,_tmpPayloadJson,_tmpSignatureB64,_tmpPublicKeyB64,_tmpKeyId,_tmpPreviousChainHash,_tmpChainHash,_tmpSealOrigin,_tmpSealedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the anchor row for one security record, or null when upsertAnchor was never called for
   * that id.
   */
  public override suspend fun anchorForRecord(recordId: Long): ReceiptCloudAnchorEntity? {
    val _sql: String = "SELECT * FROM receipt_cloud_anchors WHERE receiptSecurityRecordId = ? LIMIT 1"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, recordId)
        // Anchor columns are resolved by name just like the record columns. A missing column
        // throws before any row is read.
        val _columnIndexOfReceiptSecurityRecordId: Int = getColumnIndexOrThrow(_stmt, "receiptSecurityRecordId")
        val _columnIndexOfKeyId: Int = getColumnIndexOrThrow(_stmt, "keyId")
        val _columnIndexOfChainHash: Int = getColumnIndexOrThrow(_stmt, "chainHash")
        val _columnIndexOfCloudAnchorId: Int = getColumnIndexOrThrow(_stmt, "cloudAnchorId")
        val _columnIndexOfAnchoredAt: Int = getColumnIndexOrThrow(_stmt, "anchoredAt")
        val _columnIndexOfLastAttemptAt: Int = getColumnIndexOrThrow(_stmt, "lastAttemptAt")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _result: ReceiptCloudAnchorEntity?
        if (_stmt.step()) {
          val _tmpReceiptSecurityRecordId: Long
          _tmpReceiptSecurityRecordId = _stmt.getLong(_columnIndexOfReceiptSecurityRecordId)
          val _tmpKeyId: String
          _tmpKeyId = _stmt.getText(_columnIndexOfKeyId)
          val _tmpChainHash: String
          _tmpChainHash = _stmt.getText(_columnIndexOfChainHash)
          val _tmpCloudAnchorId: String
          _tmpCloudAnchorId = _stmt.getText(_columnIndexOfCloudAnchorId)
          val _tmpAnchoredAt: String
          _tmpAnchoredAt = _stmt.getText(_columnIndexOfAnchoredAt)
          val _tmpLastAttemptAt: String
          _tmpLastAttemptAt = _stmt.getText(_columnIndexOfLastAttemptAt)
          val _tmpLastError: String
          _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          _result = ReceiptCloudAnchorEntity(
            receiptSecurityRecordId = _tmpReceiptSecurityRecordId,
            keyId = _tmpKeyId,
            chainHash = _tmpChainHash,
            cloudAnchorId = _tmpCloudAnchorId,
            anchoredAt = _tmpAnchoredAt,
            lastAttemptAt = _tmpLastAttemptAt,
            lastError = _tmpLastError,
          )
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts every record stored for the business, whether or not it is anchored.
   */
  public override suspend fun totalCount(businessId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM receipt_security_records WHERE businessId = ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        val _result: Int
        // COUNT(*) always yields exactly one row, so step() is expected to be true. The branch
        // returning 0 only guards the no-row case. getLong(0) reads the first and only column, and
        // the value is narrowed to Int.
        if (_stmt.step()) {
          val _tmp: Int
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
   * Counts anchors that belong to the business's records and have a non-blank anchoredAt. The
   * INNER JOIN drops anchors whose record is missing or belongs to another business.
   */
  public override suspend fun anchoredCount(businessId: String): Int {
    // TRIM of NULL is NULL, and NULL <> '' is not true, so NULL anchoredAt is excluded just like
    // blank values. Example: 5 records, 3 with a timestamp, 1 with a blank anchoredAt and 1 with
    // no anchor row give totalCount 5, anchoredCount 3, and 2 rows from pendingAnchors.
    val _sql: String = """
        |
        |        SELECT COUNT(*) FROM receipt_cloud_anchors ca
        |        INNER JOIN receipt_security_records rs ON rs.id = ca.receiptSecurityRecordId
        |        WHERE rs.businessId = ? AND TRIM(ca.anchoredAt) <> ''
        |        
        """.trimMargin()
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, businessId)
        val _result: Int
        // As in totalCount, the aggregate always returns one row, and 0 is only a fallback.
        if (_stmt.step()) {
          val _tmp: Int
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
   * Both lists are empty, meaning this DAO needs no type converters for its columns or for its
   * return types.
   */
  public companion object {
    public fun getRequiredColumnConverters(): List<KClass<*>> = emptyList()

    public fun getRequiredDaoReturnTypeConverters(): List<KClass<*>> = emptyList()
  }
}
