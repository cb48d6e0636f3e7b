/*
 * Records audit events for a business and reads them back with sensitive metadata redacted. Writes
 * go through prepare, which canonicalizes the event type, redacts sensitive metadata keys and
 * stamps device, platform and sync fields; log inserts that row and swallows any failure. Reads go
 * through load. With blank search text, load relies on the DAO's filtered, paged and summarizing
 * queries. With search text, it walks every filtered row in 500-row pages through scanSafe,
 * re-redacts each row's metadata, and builds the page, summary and dropdown lists in memory.
 * searchAllTime and exportRows reuse the same scan.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.cloud.CloudConnectionStore
import com.evvetro.pos.data.local.constant.AuditEventContract
import com.evvetro.pos.data.local.dao.AuditDao
import com.evvetro.pos.data.local.entity.AuditLogEntity
import com.evvetro.pos.data.local.model.AuditSummaryRow
import java.util.Locale
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.sequences.asSequence
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

@Singleton
class AuditRepository @Inject constructor(
    private val dao: AuditDao,
    private val connectionStore: CloudConnectionStore
) {
    /**
     * Matched against a key after it is lowercased and its hyphens and spaces become underscores;
     * for example "API-Key" becomes "api_key" and is caught here.
     */
    private val sensitiveAuditKeys = setOf(
        "password",
        "passwordhash",
        "password_hash",
        "passwordsalt",
        "password_salt",
        "pin",
        "pinhash",
        "pin_hash",
        "pinsalt",
        "pin_salt",
        "secret",
        "privatekey",
        "private_key",
        "apikey",
        "api_key",
        "adminkey",
        "admin_key",
        "adminprivatekey",
        "admin_private_key",
        "accesstoken",
        "access_token",
        "refreshtoken",
        "refresh_token",
        "authorization",
        "credential",
        "credentials"
    )
    /**
     * Holds the same names with every non-alphanumeric character removed, plus extra compound
     * names, so "Client Secret" normalizes to "client_secret", compacts to "clientsecret" and is
     * caught although it is absent from the first set.
     */
    private val compactSensitiveAuditKeys = sensitiveAuditKeys.map { key ->
        key.filter { character -> character.isLetterOrDigit() }
    }.toSet() + setOf(
        "clientsecret",
        "signingkey",
        "recoverycode",
        "adminpin",
        "adminpinhash",
        "adminpinsalt",
        "recoverypassword",
        "backuprecoverypassword",
        "sessiontoken",
        "devicecredential",
        "privatekeypem"
    )

    suspend fun log(
        businessId: String,
        eventType: String,
        eventMessage: String,
        actorUserId: String? = null,
        actorUsername: String? = null,
        actionCode: String? = null,
        entityType: String? = null,
        entityId: String? = null,
        metadataJson: String = "{}"
    ) {
        // Any exception from prepare, the connection store or the DAO insert is caught and
        // dropped, so a failed audit write never reaches the caller.
        runCatching {
            dao.insert(
                prepare(
                    businessId = businessId,
                    eventType = eventType,
                    eventMessage = eventMessage,
                    actorUserId = actorUserId,
                    actorUsername = actorUsername,
                    actionCode = actionCode,
                    entityType = entityType,
                    entityId = entityId,
                    metadataJson = metadataJson
                )
            )
        }
    }

    /**
     * Builds a complete row without writing it.
     */
    suspend fun prepare(
        businessId: String,
        eventType: String,
        eventMessage: String,
        actorUserId: String? = null,
        actorUsername: String? = null,
        actionCode: String? = null,
        entityType: String? = null,
        entityId: String? = null,
        metadataJson: String = "{}"
    ): AuditLogEntity {
        val canonicalEventType = AuditEventContract.canonical(eventType)
        // Redaction runs before these puts, so the schema version always overwrites any
        // caller-supplied "auditSchemaVersion" value.
        val metadata = sanitizeMetadata(metadataJson).apply {
            put("auditSchemaVersion", 1)
            if (canonicalEventType != eventType.trim()) {
                // Keeps the trimmed caller spelling whenever canonicalization changed it.
                put("sourceEventType", eventType.trim())
            }
        }
        // A missing connection or a blank device id falls back to the installation fingerprint.
        val connection = connectionStore.connection(businessId)
        return AuditLogEntity(
            id = UUID.randomUUID().toString(),
            businessId = businessId,
            actorUserId = actorUserId,
            actorUsername = actorUsername?.trim()?.takeIf { it.isNotBlank() },
            eventType = canonicalEventType,
            eventMessage = eventMessage.trim().ifBlank { "Operational event" },
            actionCode = AuditEventContract.action(actionCode),
            entityType = AuditEventContract.entity(entityType),
            entityId = entityId?.trim()?.takeIf { it.isNotBlank() },
            metadataJson = metadata.toString(),
            deviceId = connection?.deviceId?.takeIf { it.isNotBlank() }
                ?: connectionStore.installationFingerprint(),
            deviceName = connectionStore.deviceName(),
            originPlatform = "android",
            syncState = "PENDING",
            createdAt = System.currentTimeMillis()
        )
    }

    private fun sanitizeMetadata(raw: String): JSONObject {
        val metadata = runCatching {
            // Blank input is treated as an empty object.
            JSONObject(raw.ifBlank { "{}" })
        }.getOrElse {
            // Text that does not parse as a JSON object, such as a top-level array, is replaced
            // entirely, so the raw text is never kept.
            JSONObject().put("redaction_notice", "Invalid structured audit metadata omitted")
        }
        redactObject(metadata)
        return metadata
    }

    private fun redactObject(value: JSONObject) {
        // The keys are copied into a list first because put changes the object while the loop
        // runs.
        value.keys().asSequence().toList().forEach { key ->
            val normalized = key.replace("-", "_").replace(" ", "_").lowercase(Locale.ROOT)
            val compactNormalized = normalized.filter { character -> character.isLetterOrDigit() }
            when {
                // A sensitive key has its whole value replaced, even when that value is an object
                // or array, so no recursion happens below it; for example "Refresh Token"
                // normalizes to "refresh_token" and matches.
                normalized in sensitiveAuditKeys || compactNormalized in compactSensitiveAuditKeys -> {
                    value.put(key, "[REDACTED]")
                }
                // Only non-sensitive nested containers are descended into; plain values are left
                // unchanged.
                value.opt(key) is JSONObject -> redactObject(value.getJSONObject(key))
                value.opt(key) is JSONArray -> redactArray(value.getJSONArray(key))
            }
        }
    }

    /**
     * Arrays have no keys, so only objects and arrays nested inside them are inspected.
     */
    private fun redactArray(value: JSONArray) {
        for (index in 0 until value.length()) {
            when (val item = value.opt(index)) {
                is JSONObject -> redactObject(item)
                is JSONArray -> redactArray(item)
            }
        }
    }

    /**
     * Stored metadata is redacted again on every read, so a stored row holding a sensitive key or
     * invalid JSON is still shown redacted.
     */
    private fun display(entry: AuditLogEntity): AuditLogEntity =
        entry.copy(metadataJson = sanitizeMetadata(entry.metadataJson).toString())

    /**
     * Case-insensitive substring match over the listed fields, including the redacted metadata
     * text; actorUserId is not searched.
     */
    private fun matches(entry: AuditLogEntity, text: String): Boolean {
        val normalized = text.trim()
        if (normalized.isEmpty()) {
            return true
        }
        return listOf(
            entry.actorUsername,
            entry.eventType,
            entry.eventMessage,
            entry.actionCode,
            entry.entityType,
            entry.entityId,
            entry.metadataJson,
            entry.deviceId,
            entry.deviceName,
            entry.originPlatform
        ).any { value ->
            value.orEmpty().contains(normalized, ignoreCase = true)
        }
    }

    // Pages through the filtered rows 500 at a time and applies the text search
    // in memory, until accept returns false or no rows are left.
    private suspend fun scanSafe(
        filter: AuditFilter,
        accept: (AuditLogEntity) -> Boolean
    ) {
        val range = filter.resolvedRange()
        var offset = 0
        while (true) {
            // The DAO is sent an empty search, so text matching happens here on redacted rows;
            // text found only under a redacted key cannot match.
            val rows = dao.list(
                businessId = filter.businessId,
                searchText = "",
                eventType = filter.eventType,
                entityType = filter.entityType,
                actorUsername = filter.actorUsername,
                originPlatform = filter.originPlatform,
                startInclusive = range.first,
                endExclusive = range.second,
                limit = 500,
                offset = offset
            )
            rows.forEach { entry ->
                val prepared = display(entry)
                // A non-matching row is skipped without calling accept; accept returning false
                // ends the whole scan.
                if (matches(prepared, filter.searchText) && !accept(prepared)) {
                    return
                }
            }
            // A short page means the data is exhausted; an exact multiple of 500 costs one extra
            // empty query.
            if (rows.size < 500) {
                return
            }
            // Advances by rows fetched, not by rows matched.
            offset += rows.size
        }
    }

    // Free-text search: dropdown options ignore the event, entity and actor
    // filters, while the page and summary honour them.
    private suspend fun searchedPage(
        filter: AuditFilter
    ): AuditPage {
        val rows = mutableListOf<AuditLogEntity>()
        val eventTypes = sortedSetOf<String>()
        val entityTypes = sortedSetOf<String>()
        val actors = sortedSetOf<String>()
        var total = 0
        var security = 0
        // Clears these three filters so every row that matches the search, date range and platform
        // is visited; the checks below re-apply them per row.
        val dropdownFilter = filter.copy(eventType = "", entityType = "", actorUsername = "")
        val matchingEventTypes = mutableSetOf<String>()
        val matchingEntityTypes = mutableSetOf<String>()
        val matchingActors = mutableSetOf<String>()
        val matchingDevices = mutableSetOf<String>()
        scanSafe(dropdownFilter) { row ->
            eventTypes += row.eventType
            row.entityType?.takeIf { it.isNotBlank() }?.let { entityTypes += it }
            // The actor dropdown is narrowed by the selected event and entity, but not by the
            // selected actor.
            val dropdownScope =
                (filter.eventType.isBlank() || filter.eventType == row.eventType) &&
                    (filter.entityType.isBlank() || filter.entityType == row.entityType)
            if (dropdownScope) {
                row.actorUsername?.takeIf { it.isNotBlank() }?.let { actors += it }
            }
            if (dropdownScope && (filter.actorUsername.isBlank() || filter.actorUsername == row.actorUsername)) {
                // Collects only matches from index page*pageSize onward until the page is full;
                // for example, page 2 with size 20 keeps matches 40 to 59. A negative page counts
                // as 0.
                if (total >= filter.page.coerceAtLeast(0) * filter.pageSize && rows.size < filter.pageSize) {
                    rows += row
                }
                // Counts every match, so the scan always runs to the end.
                total++
                if (AuditEventContract.isSecurityAlert(row.eventType)) security++
                row.actorUsername?.takeIf { it.isNotBlank() }?.let { matchingActors += it }
                // Each row adds one device key: device id, else device name, else platform.
                matchingDevices += row.deviceId?.takeIf { it.isNotBlank() }
                    ?: row.deviceName?.takeIf { it.isNotBlank() }
                    ?: row.originPlatform
                matchingEventTypes += row.eventType
                row.entityType?.takeIf { it.isNotBlank() }?.let { matchingEntityTypes += it }
            }
            // Always true so the summary covers all rows.
            true
        }
        val range = filter.resolvedRange()
        return AuditPage(
            rows = rows,
            summary = AuditSummaryRow(
                matchingLogs = total,
                securityAlerts = security,
                actors = matchingActors.size,
                devices = matchingDevices.size,
                eventTypes = matchingEventTypes.size,
                entities = matchingEntityTypes.size
            ),
            eventTypes = eventTypes.toList(),
            entityTypes = entityTypes.toList(),
            actors = actors.toList(),
            platforms = dao.platforms(filter.businessId, range.first, range.second),
            page = filter.page,
            pageSize = filter.pageSize
        )
    }

    suspend fun load(filter: AuditFilter): AuditPage = withContext(Dispatchers.IO) {
        // Any non-blank search takes the in-memory path.
        if (filter.searchText.isNotBlank()) {
            return@withContext searchedPage(filter)
        }
        // Here the search text is blank, so search is always "" on this path.
        val search = filter.searchText.trim()
        val range = filter.resolvedRange()
        val summary = dao.summarize(
            businessId = filter.businessId,
            searchText = search,
            eventType = filter.eventType,
            entityType = filter.entityType,
            actorUsername = filter.actorUsername,
            originPlatform = filter.originPlatform,
            startInclusive = range.first,
            endExclusive = range.second
        )
        // The DAO applies paging; rows are redacted by display before they are returned.
        val rows = dao.list(
            businessId = filter.businessId,
            searchText = search,
            eventType = filter.eventType,
            entityType = filter.entityType,
            actorUsername = filter.actorUsername,
            originPlatform = filter.originPlatform,
            startInclusive = range.first,
            endExclusive = range.second,
            limit = filter.pageSize,
            offset = filter.page * filter.pageSize
        ).map(::display)
        AuditPage(
            rows = rows,
            summary = summary,
            eventTypes = dao.eventTypes(filter.businessId, search, filter.originPlatform, range.first, range.second),
            entityTypes = dao.entityTypes(filter.businessId, search, filter.originPlatform, range.first, range.second),
            actors = dao.actors(filter.businessId, search, filter.eventType, filter.entityType, filter.originPlatform, range.first, range.second),
            platforms = dao.platforms(filter.businessId, range.first, range.second),
            page = filter.page,
            pageSize = filter.pageSize
        )
    }

    suspend fun searchAllTime(
        businessId: String,
        query: String,
        limit: Int = 5
    ): List<AuditLogEntity> = withContext(Dispatchers.IO) {
        val rows = mutableListOf<AuditLogEntity>()
        // Clamps the limit; for example 0 becomes 1 and 50 becomes 10.
        val maximum = limit.coerceIn(1, 10)
        scanSafe(
            AuditFilter(
                businessId = businessId,
                searchText = query,
                datePreset = AuditDatePreset.ALL_TIME
            )
        ) { row ->
            rows += row
            // Returns false once the maximum is reached, stopping the scan right after that row.
            rows.size < maximum
        }
        rows
    }

    suspend fun exportRows(filter: AuditFilter): List<AuditLogEntity> = withContext(Dispatchers.IO) {
        val rows = mutableListOf<AuditLogEntity>()
        // Collects every matching row into memory with no cap.
        scanSafe(filter) { row ->
            rows += row
            true
        }
        rows
    }
}
