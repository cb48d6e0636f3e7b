/*
 * Stores and queries a business's audit log in the local Room database. The listing, summary and
 * option-list queries share one filter: an empty search text or the '__ALL__' marker switches a
 * condition off, and the time window is half-open on occurred_at, falling back to created_at when
 * that is null. Sync runs in a set order: rows come in through insert or insertRemote, pending
 * hands out unsynced rows oldest first, and markSynced flags each one once it is uploaded. The
 * search text goes straight into LIKE, so callers must add their own % wildcards to get substring
 * matches.
 */
package com.evvetro.pos.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.evvetro.pos.data.local.entity.AuditLogEntity
import com.evvetro.pos.data.local.model.AuditSummaryRow

@Dao
interface AuditDao {
    /**
     * Uses Room's default ABORT strategy, so inserting an id that already exists throws instead of
     * overwriting the row.
     */
    @Insert
    suspend fun insert(entry: AuditLogEntity)

    /**
     * REPLACE lets a row pulled from the server overwrite a local row with the same key. Room
     * returns the SQLite rowid of the written row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRemote(entry: AuditLogEntity): Long

    @Query("""
        SELECT * FROM audit_log
        WHERE business_id = :businessId
        AND (:searchText = '' OR event_code LIKE :searchText OR actor_username LIKE :searchText OR device_id LIKE :searchText OR entity_type LIKE :searchText OR entity_id LIKE :searchText OR module_name LIKE :searchText OR description LIKE :searchText OR metadata_json LIKE :searchText)
        AND (:eventType = '__ALL__' OR event_type = :eventType)
        AND (:entityType = '__ALL__' OR entity_type = :entityType)
        AND (:actorUsername = '__ALL__' OR actor_username = :actorUsername)
        AND (:originPlatform = '__ALL__' OR origin_platform = :originPlatform)
        AND COALESCE(occurred_at, created_at) >= :startInclusive
        AND COALESCE(occurred_at, created_at) < :endExclusive
        ORDER BY COALESCE(occurred_at, created_at) DESC
        LIMIT :limit OFFSET :offset
    """)
    /**
     * Pages through matches, newest first, using limit and offset. A row with a null occurred_at
     * is both filtered and sorted by its created_at.
     */
    suspend fun list(
        businessId: String,
        searchText: String,
        eventType: String,
        entityType: String,
        actorUsername: String,
        originPlatform: String,
        startInclusive: Long,
        endExclusive: Long,
        limit: Int,
        offset: Int
    ): List<AuditLogEntity>

    /**
     * COUNT(*) already gives 0 on an empty match, but SUM gives NULL, so each bucket is wrapped in
     * COALESCE to return 0. An event type can fall into at most one bucket, and types outside
     * every list count only toward total_rows.
     */
    @Query("""
        SELECT
            COUNT(*) AS total_rows,
            COALESCE(SUM(CASE WHEN sync_status != 'SYNCED' THEN 1 ELSE 0 END), 0) AS pending_rows,
            COALESCE(SUM(CASE WHEN event_type IN ('LOGIN_FAILED','TRANSACTION_ABORTED','INTEGRITY_WARNING','INTEGRITY_FAILURE','LOGIN_LOCKED') THEN 1 ELSE 0 END), 0) AS warning_rows,
            COALESCE(SUM(CASE WHEN event_type IN ('SALE_DONE','SALE_RETURN_DONE') THEN 1 ELSE 0 END), 0) AS sales_rows,
            COALESCE(SUM(CASE WHEN event_type = 'EXPENSE_CREATED' THEN 1 ELSE 0 END), 0) AS expenses_rows,
            COALESCE(SUM(CASE WHEN event_type IN ('LOGIN_SUCCESS','USER_CREATED','USER_ACTIVATED','USER_ENABLED_POS','USER_DISABLED_POS','USER_PICTURE_UPDATED','USER_DEACTIVATED','USER_RESET_REQUESTED','USER_OTP_ISSUED','USER_PASSWORD_RESET_COMPLETED','DEVICE_ACTIVATED','DEVICE_DEACTIVATED','DEVICE_PAIRED','DEVICE_BUSINESS_CHANGED','DEVICE_CONTEXT_REJECTED') THEN 1 ELSE 0 END), 0) AS access_rows,
            COALESCE(SUM(CASE WHEN event_type IN ('CATEGORY_CREATED','CATEGORY_UPDATED','CATEGORY_DELETED','DEPARTMENT_CREATED','DEPARTMENT_UPDATED','DEPARTMENT_DELETED','PRODUCT_CREATED','PRODUCT_UPDATED','PRODUCT_COST_UPDATED','STOCK_ADJUSTED') THEN 1 ELSE 0 END), 0) AS inventory_rows
        FROM audit_log
        WHERE business_id = :businessId
        AND (:searchText = '' OR event_code LIKE :searchText OR actor_username LIKE :searchText OR device_id LIKE :searchText OR entity_type LIKE :searchText OR entity_id LIKE :searchText OR module_name LIKE :searchText OR description LIKE :searchText OR metadata_json LIKE :searchText)
        AND (:eventType = '__ALL__' OR event_type = :eventType)
        AND (:entityType = '__ALL__' OR entity_type = :entityType)
        AND (:actorUsername = '__ALL__' OR actor_username = :actorUsername)
        AND (:originPlatform = '__ALL__' OR origin_platform = :originPlatform)
        AND COALESCE(occurred_at, created_at) >= :startInclusive
        AND COALESCE(occurred_at, created_at) < :endExclusive
    """)
    /**
     * Takes the same filters as list but has no paging, so the counts cover the whole filtered
     * window.
     */
    suspend fun summarize(
        businessId: String,
        searchText: String,
        eventType: String,
        entityType: String,
        actorUsername: String,
        originPlatform: String,
        startInclusive: Long,
        endExclusive: Long
    ): AuditSummaryRow

    @Query("""
        SELECT DISTINCT event_type
        FROM audit_log
        WHERE business_id = :businessId
        AND event_type IS NOT NULL
        AND (:searchText = '' OR event_code LIKE :searchText OR actor_username LIKE :searchText OR device_id LIKE :searchText OR entity_type LIKE :searchText OR entity_id LIKE :searchText OR module_name LIKE :searchText OR description LIKE :searchText OR metadata_json LIKE :searchText)
        AND (:originPlatform = '__ALL__' OR origin_platform = :originPlatform)
        AND COALESCE(occurred_at, created_at) >= :startInclusive
        AND COALESCE(occurred_at, created_at) < :endExclusive
        ORDER BY event_type
    """)
    /**
     * Ignores the event, entity and actor filters, so the option list does not shrink to the value
     * already picked. Null event types are left out.
     */
    suspend fun eventTypes(businessId: String, searchText: String, originPlatform: String, startInclusive: Long, endExclusive: Long): List<String>

    @Query("""
        SELECT DISTINCT entity_type
        FROM audit_log
        WHERE business_id = :businessId
        AND entity_type IS NOT NULL
        AND (:searchText = '' OR event_code LIKE :searchText OR actor_username LIKE :searchText OR device_id LIKE :searchText OR entity_type LIKE :searchText OR entity_id LIKE :searchText OR module_name LIKE :searchText OR description LIKE :searchText OR metadata_json LIKE :searchText)
        AND (:originPlatform = '__ALL__' OR origin_platform = :originPlatform)
        AND COALESCE(occurred_at, created_at) >= :startInclusive
        AND COALESCE(occurred_at, created_at) < :endExclusive
        ORDER BY entity_type
    """)
    /**
     * Uses the same reduced filter set as eventTypes, so picking an entity type does not remove
     * the other entity choices.
     */
    suspend fun entityTypes(businessId: String, searchText: String, originPlatform: String, startInclusive: Long, endExclusive: Long): List<String>

    @Query("""
        SELECT DISTINCT actor_username
        FROM audit_log
        WHERE business_id = :businessId
        AND (:searchText = '' OR event_code LIKE :searchText OR actor_username LIKE :searchText OR device_id LIKE :searchText OR entity_type LIKE :searchText OR entity_id LIKE :searchText OR module_name LIKE :searchText OR description LIKE :searchText OR metadata_json LIKE :searchText)
        AND (:eventType = '__ALL__' OR event_type = :eventType)
        AND (:entityType = '__ALL__' OR entity_type = :entityType)
        AND (:originPlatform = '__ALL__' OR origin_platform = :originPlatform)
        AND COALESCE(occurred_at, created_at) >= :startInclusive
        AND COALESCE(occurred_at, created_at) < :endExclusive
        ORDER BY actor_username
    """)
    /**
     * Applies the event and entity filters but not the actor filter. Unlike the other option
     * queries it does not exclude null, so a null username can appear in the result.
     */
    suspend fun actors(businessId: String, searchText: String, eventType: String, entityType: String, originPlatform: String, startInclusive: Long, endExclusive: Long): List<String>

    /**
     * INSTR on a null column yields NULL, so rows with no platform are excluded along with values
     * that contain a comma. Search text is not applied here.
     */
    @Query("""
        SELECT DISTINCT origin_platform
        FROM audit_log
        WHERE business_id = :businessId
        AND COALESCE(occurred_at, created_at) >= :startInclusive
        AND COALESCE(occurred_at, created_at) < :endExclusive
        AND INSTR(origin_platform, ',') = 0
        ORDER BY origin_platform
    """)
    suspend fun platforms(businessId: String, startInclusive: Long, endExclusive: Long): List<String>

    /**
     * Returns null when no row has that id. It does not check business_id.
     */
    @Query("SELECT * FROM audit_log WHERE id = :id LIMIT 1")
    suspend fun byId(id: String): AuditLogEntity?

    @Query("SELECT COUNT(*) FROM audit_log WHERE business_id = :businessId AND sync_status != 'SYNCED'")
    suspend fun pendingCount(businessId: String): Int

    /**
     * Selects only rows whose status is exactly 'PENDING', oldest event first. pendingCount counts
     * every status other than 'SYNCED', so the two numbers can differ.
     */
    @Query("SELECT * FROM audit_log WHERE business_id = :businessId AND sync_status = 'PENDING' ORDER BY COALESCE(occurred_at, created_at) ASC LIMIT :limit")
    suspend fun pending(businessId: String, limit: Int): List<AuditLogEntity>

    /**
     * Also resets last_error to an empty string, so a row that failed before no longer shows its
     * old error after a successful upload.
     */
    @Query("UPDATE audit_log SET sync_status = 'SYNCED', last_error = '' WHERE id = :id")
    suspend fun markSynced(id: String)
}
