/*
 * Holds a signed-in premium cloud account as plain strings: account identity, business profile,
 * subscription state and session tokens. The companion's fromJson builds it from a server response
 * by reading four nested objects (account, business, subscription, session), so a missing section
 * or key leaves the matching fields empty rather than failing.
 */
package com.evvetro.pos.data.cloud

import org.json.JSONObject

data class PremiumAccountSession(
    val baseUrl: String,
    val accountId: String,
    val accountEmail: String,
    val accountStatus: String,
    val businessId: String,
    val businessName: String,
    val ownerName: String,
    val phone: String,
    val email: String,
    val address: String,
    val subscriptionStatus: String,
    val subscriptionExpiresAt: String,
    val sessionId: String,
    val accessToken: String,
    val refreshToken: String,
    val sessionExpiresAt: String,
    val refreshSessionExpiresAt: String
) {
    companion object {
        /**
         * The includeToken flag set to false blanks only the access and refresh tokens, while the
         * session id and both expiry times are still read. The base URL comes from the caller, not
         * the JSON, and has its trailing slashes trimmed, so "host/api//" becomes "host/api".
         */
        fun fromJson(json: JSONObject, fallbackBaseUrl: String, includeToken: Boolean = true): PremiumAccountSession {
            // The optJSONObject call returns null when the key is absent or not an object, and an
            // empty JSONObject stands in for it, so every optString below yields an empty string
            // instead of throwing.
            val account = json.optJSONObject("account") ?: JSONObject()
            val business = json.optJSONObject("business") ?: JSONObject()
            val subscription = json.optJSONObject("subscription") ?: JSONObject()
            val session = json.optJSONObject("session") ?: JSONObject()
            return PremiumAccountSession(
                baseUrl = fallbackBaseUrl.trimEnd('/'),
                accountId = account.optString("account_id"),
                accountEmail = account.optString("email"),
                accountStatus = account.optString("status"),
                businessId = business.optString("business_id"),
                businessName = business.optString("business_name"),
                ownerName = business.optString("owner_name"),
                phone = business.optString("phone"),
                email = business.optString("email"),
                address = business.optString("address"),
                subscriptionStatus = subscription.optString("status"),
                subscriptionExpiresAt = subscription.optString("expires_at"),
                sessionId = session.optString("session_id"),
                accessToken = if (includeToken) session.optString("access_token") else "",
                refreshToken = if (includeToken) session.optString("refresh_token") else "",
                sessionExpiresAt = session.optString("expires_at"),
                refreshSessionExpiresAt = session.optString("refresh_expires_at")
            )
        }
    }
}
