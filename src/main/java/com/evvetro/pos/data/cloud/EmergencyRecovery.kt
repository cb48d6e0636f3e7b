package com.evvetro.pos.data.cloud

import java.net.URLEncoder

import kotlin.text.Charsets

import org.json.JSONObject

fun getEmergencyRecovery(requestId: String, client: CloudApiClient, connection: CloudConnection): JSONObject {
    val id = requestId.trim().uppercase()
    val encodedId = URLEncoder.encode(id, Charsets.UTF_8.name())
    if (encodedId.isBlank()) {
        throw CloudApiException("Emergency recovery request ID is required.")
    }
    return client.requestJson(
        "GET",
        connection.baseUrl,
        "/api/control/emergency-recovery/$encodedId",
        null,
        connection
    )
}
