package com.evvetro.pos.data.cloud

import org.json.JSONObject

internal class ClaimCodeCall(
    private val code: String,
    private val fingerprint: String,
    private val deviceName: String,
    private val client: CloudApiClient,
    private val baseUrl: String,
) {
    fun execute(): CloudClaim {
        // Trimming and uppercasing lets " wtsetup-ab12 " match the prefix, and this normalized
        // form is what gets sent.
        val normalized = code.trim().uppercase()
        val payload = JSONObject()
            .put("device_fingerprint", fingerprint)
            .put("device_name", deviceName)
        // The prefix picks both the endpoint and the payload field; any other code fails here,
        // before a request is made.
        val path = when {
            normalized.startsWith("WTSETUP-") -> {
                payload.put("setup_code", normalized)
                payload.put("activation_request_code", "ANDROID")
                "/api/setup/claim"
            }
            normalized.startsWith("WTLINK-") -> {
                payload.put("link_code", normalized)
                "/api/devices/link"
            }
            else -> throw CloudApiException("Enter a valid WTSETUP or WTLINK code.")
        }
        val json = client.requestJson("POST", baseUrl, path, payload, null)
        val cloud = json.optJSONObject("cloud") ?: throw CloudApiException("Cloud did not return device credentials.")
        // A missing business block is tolerated and leaves those fields empty.
        val business = json.optJSONObject("business") ?: JSONObject()
        // A missing or blank base_url keeps the request's base URL, and trailing slashes are
        // stripped, so "host/" is stored as "host".
        val claim = CloudClaim(
            baseUrl = cloud.optString("base_url", baseUrl).ifBlank { baseUrl }.trimEnd('/'),
            cloudBusinessId = cloud.optString("business_id"),
            deviceId = cloud.optString("device_id"),
            apiKey = cloud.optString("api_key"),
            branchId = cloud.optString("branch_id"),
            branchName = cloud.optString("branch_name"),
            businessName = business.optString("business_name"),
            ownerName = business.optString("owner_name"),
            phone = business.optString("phone"),
            email = business.optString("email"),
            address = business.optString("address"),
            licenseExpiresAt = json.optJSONObject("license")?.optString("expires_at").orEmpty(),
        )
        // Only these three are required; branch, business and license fields may stay empty.
        if (claim.cloudBusinessId.isBlank() || claim.deviceId.isBlank() || claim.apiKey.isBlank()) {
            throw CloudApiException("Cloud returned incomplete credentials.")
        }
        return claim
    }
}
