/*
 * Carries a salt, hash, iteration count, password version, validity window and device ID, all read
 * from snake_case keys of one JSON object.
 */
package com.evvetro.pos.data.cloud

import org.json.JSONObject

data class UnifiedOfflineVerifier(
    val saltHex: String,
    val hashHex: String,
    val iterations: Int,
    val passwordVersion: Int,
    val issuedAt: String,
    val expiresAt: String,
    val deviceId: String,
) {
    companion object {
        /**
         * Missing keys do not throw: optString and optInt fall back to defaults, with iterations
         * and password_version defaulting to 0.
         */
        fun fromJson(json: JSONObject) = UnifiedOfflineVerifier(
            saltHex = json.optString("salt_hex"),
            hashHex = json.optString("hash_hex"),
            iterations = json.optInt("iterations", 0),
            passwordVersion = json.optInt("password_version", 0),
            issuedAt = json.optString("issued_at"),
            expiresAt = json.optString("expires_at"),
            deviceId = json.optString("device_id"),
        )
    }
}
