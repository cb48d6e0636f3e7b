package com.evvetro.pos.data.cloud

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset
import kotlin.math.abs
import org.json.JSONObject

internal fun JSONObject.putNullable(key: String, value: String?): JSONObject = put(key, value ?: JSONObject.NULL)

internal fun JSONObject.putNullableLong(key: String, value: Long?): JSONObject = put(key, value ?: JSONObject.NULL)

internal fun JSONObject.putNullableDouble(key: String, value: Double?): JSONObject = put(key, value ?: JSONObject.NULL)

/**
 * Absent keys, JSON null and blank strings all come back as null, so callers see one "no value"
 * case.
 */
internal fun JSONObject.nstr(key: String): String? =
    if (has(key) && !isNull(key)) {
        optString(key).takeIf { it.isNotBlank() }
    } else {
        null
    }

internal fun JSONObject.nlong(key: String): Long? =
    if (has(key) && !isNull(key)) {
        optLong(key)
    } else {
        null
    }

internal fun JSONObject.ndouble(key: String): Double? =
    if (has(key) && !isNull(key)) {
        optDouble(key)
    } else {
        null
    }

/**
 * Throws when the key is absent or its string is blank, so required ids never come back empty.
 */
internal fun JSONObject.req(key: String): String =
    optString(key).takeIf { it.isNotBlank() } ?: throw IllegalStateException("Missing $key")

internal fun JSONObject.ntimeMs(key: String): Long? =
    if (!has(key) || isNull(key)) null else parseCloudTimeMs(opt(key), fallback = null)

internal fun JSONObject.timeMs(key: String, fallback: Long = 0L): Long =
    if (!has(key) || isNull(key)) fallback else parseCloudTimeMs(opt(key), fallback) ?: fallback

/**
 * Tried in order: number, numeric string, ISO instant, offset date-time, local date-time (space or
 * 'T', read as UTC), then plain date at UTC midnight. Anything else yields the fallback.
 */
private fun parseCloudTimeMs(raw: Any?, fallback: Long?): Long? {
    if (raw == null || raw == JSONObject.NULL) return fallback
    if (raw is Number) return raw.toLong().normalizeEpoch()
    val value = raw.toString().trim()
    if (value.isBlank()) return fallback
    value.toLongOrNull()?.let { return it.normalizeEpoch() }
    runCatching { Instant.parse(value).toEpochMilli() }.getOrNull()?.let { return it }
    runCatching { OffsetDateTime.parse(value).toInstant().toEpochMilli() }.getOrNull()?.let { return it }
    val isoLocal = value.replace(' ', 'T')
    runCatching { LocalDateTime.parse(isoLocal).toInstant(ZoneOffset.UTC).toEpochMilli() }.getOrNull()?.let { return it }
    runCatching { LocalDate.parse(value).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli() }.getOrNull()?.let { return it }
    return fallback
}

/**
 * Values of up to 10 digits count as seconds, e.g. 1700000000 becomes 1700000000000 ms. Zero and
 * longer values are left unchanged.
 */
private fun Long.normalizeEpoch(): Long =
    if (abs(this) in 1L..9999999999L) this * 1000L else this
