/*
 * Stores receipt security records per business and tracks which of them have a cloud anchor. Each
 * inserted record gets a generated row id, and an anchor refers back to its record through
 * recordId. pendingAnchors lists records that have no anchor yet, oldest id first, in batches of
 * up to limit. lastRecord returns the latest record by sequence number, and previousRecord returns
 * the record just before a given row id.
 */
package com.evvetro.pos.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.evvetro.pos.data.local.entity.ReceiptCloudAnchorEntity
import com.evvetro.pos.data.local.entity.ReceiptSecurityRecordEntity

@Dao interface ReceiptSecurityDao {
    /**
     * Returns the generated row id, which anchors store as recordId.
     */
    @Insert
    suspend fun insertRecord(record: ReceiptSecurityRecordEntity): Long

    @Query("""
        SELECT * FROM receipt_security_records
        WHERE businessId = :businessId
        ORDER BY sequenceNumber DESC, id DESC LIMIT 1
    """)
    /**
     * id DESC breaks the tie when two records share a sequence number.
     */
    suspend fun lastRecord(businessId: String): ReceiptSecurityRecordEntity?

    @Query("""
        SELECT * FROM receipt_security_records
        WHERE businessId = :businessId AND receiptNumber = :receiptNumber
        ORDER BY id DESC LIMIT 1
    """)
    suspend fun byReceiptNumber(
        businessId: String,
        receiptNumber: String,
    ): ReceiptSecurityRecordEntity?

    @Query("""
        SELECT * FROM receipt_security_records
        WHERE businessId = :businessId AND receiptType = :receiptType AND entityRef = :entityRef
        ORDER BY id DESC LIMIT 1
    """)
    suspend fun byEntity(
        businessId: String,
        receiptType: String,
        entityRef: String,
    ): ReceiptSecurityRecordEntity?

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun upsertAnchor(anchor: ReceiptCloudAnchorEntity)

    @Query("SELECT * FROM receipt_cloud_anchors WHERE recordId = :recordId LIMIT 1")
    suspend fun anchorForRecord(recordId: Long): ReceiptCloudAnchorEntity?

    @Query("""
        SELECT r.* FROM receipt_security_records r
        LEFT JOIN receipt_cloud_anchors a ON a.recordId = r.id
        WHERE r.businessId = :businessId AND a.id IS NULL
        ORDER BY r.id ASC LIMIT :limit
    """)
    /**
     * The LEFT JOIN with a.id IS NULL keeps only records that have no anchor row. limit defaults
     * to 100.
     */
    suspend fun pendingAnchors(
        businessId: String,
        limit: Int = 100,
    ): List<ReceiptSecurityRecordEntity>

    @Query("""
        SELECT COUNT(*) FROM receipt_cloud_anchors a
        INNER JOIN receipt_security_records r ON r.id = a.recordId
        WHERE r.businessId = :businessId
    """)
    /**
     * Anchors are counted through their records, because businessId lives on the record. A record
     * with several anchors counts once for each.
     */
    suspend fun anchoredCount(businessId: String): Int

    @Query("SELECT COUNT(*) FROM receipt_security_records WHERE businessId = :businessId")
    suspend fun totalCount(businessId: String): Int

    @Query("""
        SELECT * FROM receipt_security_records
        WHERE businessId = :businessId AND id < :recordId
        ORDER BY id DESC LIMIT 1
    """)
    /**
     * Looks back by row id, not by sequenceNumber, and returns null for the business's first
     * record.
     */
    suspend fun previousRecord(
        businessId: String,
        recordId: Long,
    ): ReceiptSecurityRecordEntity?
}
