package com.evvetro.pos.data.cloud

import java.net.URLEncoder

import org.json.JSONArray

fun listBackups(
    limit: Int,
    client: CloudApiClient,
    connection: CloudConnection,
    allDevices: Boolean
): List<CloudBackupInfo> {
    val bounded = limit.coerceIn(1, 1000)
    val response = client.requestJson(
        "GET",
        connection.baseUrl,
        "/api/backups?business_id=${URLEncoder.encode(connection.cloudBusinessId, "UTF-8")}" +
            "&all_devices=${if (allDevices) "true" else "false"}&limit=$bounded",
        null,
        connection
    )
    val array = response.optJSONArray("backups") ?: JSONArray()
    return buildList {
        for (index in 0 until array.length()) {
            val item = array.optJSONObject(index) ?: continue
            val backupId = item.optString("backup_id").trim().uppercase()
            if (backupId.isBlank()) continue
            add(
                CloudBackupInfo(
                    backupId = backupId,
                    businessId = item.optString("business_id"),
                    deviceId = item.optString("device_id"),
                    fileName = item.optString("file_name"),
                    checksumSha256 = item.optString("checksum_sha256"),
                    sizeBytes = item.optLong("size_bytes", 0L),
                    createdAt = item.optString("created_at"),
                    uploadedAt = item.optString("uploaded_at"),
                    appVersion = item.optString("app_version")
                )
            )
        }
    }
}
