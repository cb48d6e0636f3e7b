package com.evvetro.pos.data.cloud

import org.json.JSONObject

internal class ConfirmStaffPasswordResetCall(
    private val password: String,
    private val email: String,
    private val phone: String,
    private val code: String,
    private val token: String,
    private val client: CloudApiClient,
    private val baseUrl: String,
) {
    /**
     * The password is always sent, even when blank, and is never trimmed, so surrounding spaces
     * stay part of it.
     */
    fun execute(): JSONObject = client.requestJson(
        "POST",
        baseUrl,
        "/api/identity/staff/password/reset/confirm",
        JSONObject()
            .put("password", password)
            .apply {
                // Blank identifiers and codes are omitted; present ones are trimmed.
                if (email.isNotBlank()) put("email", email.trim())
                if (phone.isNotBlank()) put("phone", phone.trim())
                if (code.isNotBlank()) put("code", code.trim())
                if (token.isNotBlank()) put("token", token.trim())
            },
        null,
    )
}
