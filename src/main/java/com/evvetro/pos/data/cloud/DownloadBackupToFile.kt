/*
 * Downloads one cloud backup over HTTPS into a local file, hashing it with SHA-256 as it streams.
 * It returns the file, a display name, the hex checksum and the size. Errors surface as
 * CloudApiException, and mismatches or unexpected failures delete the destination first.
 */
package com.evvetro.pos.data.cloud

import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.MessageDigest

import org.json.JSONObject

fun downloadBackupToFile(
    backupId: String,
    connection: CloudConnection,
    destination: File
): CloudBackupDownload {
    // " ab1 " and "AB1" request the same backup, and a blank id fails before any network call.
    val normalizedId = backupId.trim().uppercase()
    if (normalizedId.isBlank()) throw CloudApiException("Select a cloud backup to restore.")
    val encodedId = URLEncoder.encode(normalizedId, Charsets.UTF_8.name())
    val target = URL("${connection.baseUrl.trimEnd('/')}/api/backups/$encodedId/download")
    // Checked on the built URL, so a base URL using http or embedded user info is rejected before
    // connecting.
    if (!target.protocol.equals("https", ignoreCase = true) || target.userInfo != null) {
        throw CloudApiException("Cloud connections require HTTPS without embedded credentials.")
    }

    val connectionHttp = (target.openConnection() as HttpURLConnection).apply {
        // Redirects are not followed, so a 3xx status lands in the non-2xx error branch.
        instanceFollowRedirects = false
        requestMethod = "GET"
        connectTimeout = 20_000
        readTimeout = 90_000
        setRequestProperty("Accept", "application/octet-stream")
        setRequestProperty("User-Agent", "EvveTroPOS-Android/1.0")
        setRequestProperty("X-Business-ID", connection.cloudBusinessId)
        setRequestProperty("X-Device-ID", connection.deviceId)
        setRequestProperty("Authorization", "Bearer ${connection.apiKey}")
    }
    try {
        val status = connectionHttp.responseCode
        if (status !in 200..299) {
            val error = connectionHttp.errorStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }
            // Uses the JSON "detail" field when present; an empty or non-JSON body falls back to
            // the message with the status code.
            val parsed = runCatching { JSONObject(error.orEmpty()).optString("detail") }.getOrNull()
            throw CloudApiException(parsed.orEmpty().ifBlank { "Cloud backup download failed ($status)." }, status)
        }
        destination.parentFile?.mkdirs()
        val digest = MessageDigest.getInstance("SHA-256")
        connectionHttp.inputStream.use { input ->
            destination.outputStream().use { output ->
                val buffer = ByteArray(128 * 1024)
                while (true) {
                    val read = input.read(buffer)
                    if (read <= 0) break
                    output.write(buffer, 0, read)
                    digest.update(buffer, 0, read)
                }
            }
        }
        val checksum = digest.digest().joinToString("") { "%02x".format(it) }
        // Only verified when the server sends a checksum header.
        val expectedChecksum = connectionHttp.getHeaderField("X-Backup-SHA256").orEmpty()
            .trim()
            .lowercase()
        if (expectedChecksum.isNotBlank() && !checksum.equals(expectedChecksum, ignoreCase = true)) {
            destination.delete()
            throw CloudApiException("Downloaded backup checksum does not match EvveTro Cloud metadata.")
        }
        // For example, attachment; filename="shop.db" yields shop.db, and a missing or unquoted
        // name falls back to the destination file name.
        val responseName = Regex(
            """filename="([^"]+)""""
        ).find(connectionHttp.getHeaderField("Content-Disposition").orEmpty())
            ?.groupValues
            ?.getOrNull(1)
            .orEmpty()
            .ifBlank { destination.name }
        return CloudBackupDownload(destination, responseName, checksum, destination.length())
    } catch (exc: CloudApiException) {
        // Keeps the message and status of API errors; only other exceptions are wrapped.
        throw exc
    } catch (exc: Exception) {
        destination.delete()
        throw CloudApiException("Could not download the cloud backup: ${exc.message ?: "network error"}")
    } finally {
        connectionHttp.disconnect()
    }
}
