/*
 * Extension functions on CloudApiClient wrap its requestJson and requestJsonWithBearer helpers for
 * sync, account and staff-identity endpoints, and each switches to the IO dispatcher before the
 * blocking request. Pull and push turn loosely typed JSON arrays into CloudIncomingChange,
 * CloudAccepted and CloudServerConflict lists. They skip entries that are not objects and fill
 * absent fields with zero, empty or false defaults. Calls that take a CloudConnection pass it on
 * to requestJson, password reset and session refresh pass null, and the branch update sends a
 * bearer token instead.
 */
package com.evvetro.pos.data.cloud

import java.net.URLEncoder
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun CloudApiClient.pull(
    cursor: Long,
    limit: Int,
    connection: CloudConnection
): CloudPullResponse = withContext(Dispatchers.IO) {
    // Clamp the inputs: a cursor of -5 becomes 0, a limit of 0 becomes 1 and a limit of 500
    // becomes 250, so the query always carries a page size within 1 to 250.
    val safeCursor = cursor.coerceAtLeast(0L)
    val safeLimit = limit.coerceIn(1, 250)
    val json = requestJson(
        "GET",
        connection.baseUrl,
        "/api/sync/pull?cursor=$safeCursor&limit=$safeLimit",
        null,
        connection
    )
    val changes = buildList {
        // A missing or non-array "changes" field yields an empty list rather than an error.
        val array = json.optJSONArray("changes") ?: JSONArray()
        for (i in 0 until array.length()) {
            val item = array.optJSONObject(i) ?: continue
            val payload = item.optJSONObject("payload") ?: JSONObject()
            // Branch comes from the change, then its payload; non-business records fall back to the device's branch.
            val branchId = item.optString("branch_id")
                .ifBlank { payload.optString("branchId") }
                .ifBlank {
                    // Entity type matters only when neither the change nor its payload names a
                    // branch: a type in BUSINESS_SCOPE_TYPES stays blank, so no branchId is
                    // written into its payload.
                    if (item.optString("entity_type") !in CloudSyncContract.BUSINESS_SCOPE_TYPES) {
                        connection.branchId
                    } else {
                        ""
                    }
                }
            // Writing the resolved branch back means the stored payload carries it even when only
            // the envelope or the device supplied it; a blank value leaves the payload untouched.
            if (branchId!!.isNotBlank()) {
                payload.put("branchId", branchId)
            }
            add(
                CloudIncomingChange(
                    item.optLong("change_seq", 0L),
                    item.optString("entity_type"),
                    item.optString("record_id"),
                    item.optLong("revision", 0L),
                    item.optLong("client_updated_at_ms", 0L),
                    item.optString("payload_hash"),
                    payload,
                    item.optBoolean("deleted", false),
                    item.optString("source_device_id")
                )
            )
        }
    }
    // When next_cursor or server_cursor is absent, the caller's original unclamped cursor is
    // returned, so the position does not move. A missing has_more reads as false.
    CloudPullResponse(
        changes,
        json.optLong("next_cursor", cursor),
        json.optLong("server_cursor", cursor),
        json.optBoolean("has_more", false)
    )
}

internal suspend fun CloudApiClient.push(
    changes: List<CloudOutgoingChange>,
    connection: CloudConnection
): CloudPushResponse = withContext(Dispatchers.IO) {
    // Changes are serialised in list order using the snake_case field names.
    val array = JSONArray()
    for (change in changes) {
        array.put(
            JSONObject()
                .put("entity_type", change.entityType)
                .put("record_id", change.recordId)
                .put("base_revision", change.baseRevision)
                .put("client_updated_at_ms", change.clientUpdatedAtMs)
                .put("deleted", change.deleted)
                .put("payload", change.payload)
        )
    }
    val json = requestJson(
        "POST",
        connection.baseUrl,
        "/api/sync/push",
        JSONObject().put("changes", array),
        connection
    )
    val accepted = buildList {
        val acceptedArray = json.optJSONArray("accepted") ?: JSONArray()
        for (i in 0 until acceptedArray.length()) {
            val item = acceptedArray.optJSONObject(i) ?: continue
            add(
                CloudAccepted(
                    item.optString("entity_type"),
                    item.optString("record_id"),
                    item.optLong("revision", 0L)
                )
            )
        }
    }
    // A missing server_payload becomes an empty object and a missing reason becomes "CONFLICT".
    val conflicts = buildList {
        val conflictArray = json.optJSONArray("conflicts") ?: JSONArray()
        for (i in 0 until conflictArray.length()) {
            val item = conflictArray.optJSONObject(i) ?: continue
            add(
                CloudServerConflict(
                    item.optString("entity_type"),
                    item.optString("record_id"),
                    item.optLong("server_revision", 0L),
                    item.optJSONObject("server_payload") ?: JSONObject(),
                    item.optBoolean("server_deleted", false),
                    item.optString("reason", "CONFLICT")
                )
            )
        }
    }
    // Push takes no cursor, so a missing server_cursor falls back to 0, unlike pull.
    CloudPushResponse(accepted, conflicts, json.optLong("server_cursor", 0L))
}

internal suspend fun CloudApiClient.refreshPremiumAccountSession(
    baseUrl: String,
    refreshToken: String
): PremiumAccountSession = withContext(Dispatchers.IO) {
    // A blank token is rejected locally before any request is made.
    if (refreshToken.isBlank()) {
        throw CloudApiException("Account refresh token is required.")
    }
    // Passes a null connection; the refresh token travels in the request body.
    val json = requestJson(
        "POST",
        baseUrl,
        "/api/account/session/refresh",
        JSONObject().put("refresh_token", refreshToken),
        null
    )
    // The response may not echo the refresh token, so keep the one that was sent.
    PremiumAccountSession.fromJson(json, baseUrl).copy(refreshToken = refreshToken)
}

internal suspend fun CloudApiClient.requestUnifiedStaffPasswordReset(
    baseUrl: String = "https://api.acme-pos.example",
    email: String = "",
    phone: String = ""
): JSONObject = withContext(Dispatchers.IO) {
    // Only non-blank contact fields are sent, trimmed. When both are blank, an empty object is
    // still posted.
    val body = JSONObject()
    if (email.isNotBlank()) {
        body.put("email", email.trim())
    }
    if (phone.isNotBlank()) {
        body.put("phone", phone.trim())
    }
    requestJson("POST", baseUrl, "/api/identity/staff/password/reset/request", body, null)
}

internal suspend fun CloudApiClient.unifiedStaffCredentialStatus(
    connection: CloudConnection,
    userId: String
): JSONObject = withContext(Dispatchers.IO) {
    // Encoding stops characters such as & or spaces in the id from breaking the query string.
    val encodedUserId = URLEncoder.encode(userId, "UTF-8")
    requestJson(
        "GET",
        connection.baseUrl,
        "/api/identity/staff/status?user_id=$encodedUserId",
        null,
        connection
    )
}

internal suspend fun CloudApiClient.updateAccountBranch(
    baseUrlOverride: String,
    accessToken: String,
    branchId: String,
    branchName: String?,
    status: String?
): JSONObject = withContext(Dispatchers.IO) {
    val body = JSONObject()
    // A null argument omits the key. Status is lowercased with Locale.ROOT, so " Active " becomes
    // "active" whatever the device locale.
    if (branchName != null) {
        body.put("branch_name", branchName.trim())
    }
    if (status != null) {
        body.put("status", status.trim().lowercase(Locale.ROOT))
    }
    // The branch id is trimmed and URL-encoded as a single path segment.
    requestJsonWithBearer(
        "POST",
        baseUrlOverride,
        "/api/account/branches/" + URLEncoder.encode(branchId.trim(), "UTF-8"),
        accessToken,
        body
    )
}

internal suspend fun CloudApiClient.updateDeviceName(
    connection: CloudConnection,
    deviceName: String
): String = withContext(Dispatchers.IO) {
    // Collapse runs of whitespace and cap the length before sending.
    val name = Regex("\\s+").replace(deviceName.trim(), " ").take(80)
    // The length check runs after collapsing, so "  a   b " becomes "a b" (3 characters) and
    // passes, while "ab" is rejected.
    if (name.length < 3) {
        throw CloudApiException("Device name must be at least 3 characters.")
    }
    // If the reply lacks device_name or it is blank, the sent name is returned, so the result
    // always has at least 3 characters.
    val savedName = requestJson(
        "POST",
        connection.baseUrl,
        "/api/device/profile",
        JSONObject().put("device_name", name),
        connection
    ).optString("device_name", name)
    savedName.ifBlank { name }
}
