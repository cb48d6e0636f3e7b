package com.evvetro.pos.data.cloud

import org.json.JSONObject

internal class ConfirmStaffEmailVerificationCall(
    private val email: String,
    private val code: String,
    private val token: String,
    private val client: CloudApiClient,
    private val baseUrl: String,
) {
    fun execute(): JSONObject = client.requestJson(
        "POST",
        baseUrl,
        "/api/identity/staff/email/verify/confirm",
        JSONObject().apply {
            // Blank fields are left out rather than sent empty, and present values are trimmed.
            if (email.isNotBlank()) put("email", email.trim())
            if (code.isNotBlank()) put("code", code.trim())
            if (token.isNotBlank()) put("token", token.trim())
        },
        null,
    )
}
