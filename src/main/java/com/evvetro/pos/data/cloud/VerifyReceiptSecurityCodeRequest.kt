/*
 * Verifies a receipt security code by sending a GET with the code as a path segment and returning
 * the parsed JSON.
 */
package com.evvetro.pos.data.cloud

import java.net.URLEncoder
import java.util.Locale

import org.json.JSONObject

internal suspend fun CloudApiClient.verifyReceiptSecurityCodeRequest(
    verificationCode: String,
    connection: CloudConnection,
): JSONObject {
    // Trimming and upper-casing with Locale.ROOT make " ab12 " and "AB12" one code on any device
    // locale.
    val normalizedCode = verificationCode
        .trim()
        .uppercase(Locale.ROOT)

    // Encoding turns characters such as '/' into escapes, so the code stays one path segment.
    val encodedCode = URLEncoder.encode(
        normalizedCode,
        "UTF-8",
    )

    return requestJson(
        "GET",
        connection.baseUrl,
        "/api/receipt-security/verify/$encodedCode",
        null,
        connection,
    )
}
