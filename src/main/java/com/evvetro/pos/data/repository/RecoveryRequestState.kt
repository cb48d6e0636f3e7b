/*
 * Stores a pending account recovery request and converts it to and from an org.json object. toJson
 * writes each property under its own name, and fromJson reads the same keys back, so a serialized
 * request can be rebuilt later. Most keys are required on reading, while a few have defaults.
 */
package com.evvetro.pos.data.repository

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class RecoveryRequestState(
    val requestId: String,
    val businessId: String,
    val cloudBusinessId: String,
    val targetUserId: String,
    val targetUsername: String,
    val installationId: String,
    val challengeNonce: String,
    val challengeFingerprint: String,
    val challenge: String,
    val requestedActions: List<String>,
    val createdAt: Long,
    val expiresAt: Long,
    val onlineAvailable: Boolean
) {
    @Throws(JSONException::class)
    fun toJson(): JSONObject = JSONObject()
        .put("requestId", requestId)
        .put("businessId", businessId)
        .put("cloudBusinessId", cloudBusinessId)
        .put("targetUserId", targetUserId)
        .put("targetUsername", targetUsername)
        .put("installationId", installationId)
        .put("challengeNonce", challengeNonce)
        .put("challengeFingerprint", challengeFingerprint)
        .put("challenge", challenge)
        .put("requestedActions", JSONArray(requestedActions))
        .put("createdAt", createdAt)
        .put("expiresAt", expiresAt)
        .put("onlineAvailable", onlineAvailable)

    companion object {
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject) = RecoveryRequestState(
            requestId = json.getString("requestId"),
            businessId = json.getString("businessId"),
            cloudBusinessId = json.optString("cloudBusinessId", json.getString("businessId")),
            targetUserId = json.getString("targetUserId"),
            targetUsername = json.getString("targetUsername"),
            installationId = json.getString("installationId"),
            challengeNonce = json.getString("challengeNonce"),
            challengeFingerprint = json.getString("challengeFingerprint"),
            challenge = json.getString("challenge"),
            requestedActions = json.optJSONArray("requestedActions").toStringList(),
            createdAt = json.getLong("createdAt"),
            expiresAt = json.getLong("expiresAt"),
            onlineAvailable = json.optBoolean("onlineAvailable", false)
        )
    }
}
