/*
 * Stores per-business cloud connections and account sessions as JSON strings in one private
 * SharedPreferences file, alongside a per-installation fingerprint and a device name. Each entry
 * is keyed by a prefix plus the business id. Reads parse the stored JSON and turn any parse
 * failure into null, so a corrupt entry behaves like a missing one. The read-modify-write methods
 * on connections are @Synchronized on the store, so setBranchMetadata and updateConnection cannot
 * interleave with each other or with saves. Every write uses apply(), which updates the in-memory
 * preferences at once and writes to disk in the background.
 */
package com.evvetro.pos.data.cloud

import android.content.Context
import android.os.Build
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject

/**
 * Keeps this device's cloud state in private preferences: one connection and one account session
 * per business, stored as JSON, plus the installation fingerprint and device name. The connection's
 * API key never leaves the device from here.
 */
@Singleton
class CloudConnectionStore @Inject constructor(
    @ApplicationContext context: Context
) {
    /**
     * One preferences file serves every business; entries are kept apart only by the key prefixes
     * and the business id.
     */
    private val preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Null when the business is not connected or the stored entry cannot be read.
     */
    fun connection(businessId: String): CloudConnection? {
        val stored = preferences.getString(KEY_CONNECTION_PREFIX + businessId, null) ?: return null
        // runCatching covers both malformed JSON and missing required keys, because getString
        // throws when baseUrl, cloudBusinessId, deviceId or apiKey is absent.
        return runCatching { JSONObject(stored).toConnection() }.getOrNull()
    }

    /**
     * Generated once per installation and kept until the app's data is cleared.
     */
    @Synchronized
    fun installationFingerprint(): String {
        // A blank stored value counts as absent and is replaced by a new random UUID.
        // @Synchronized keeps two first callers from each writing a different fingerprint.
        preferences.getString(KEY_INSTALLATION_FINGERPRINT, null)?.takeIf { it.isNotBlank() }?.let { return it }
        val fingerprint = UUID.randomUUID().toString()
        preferences.edit().putString(KEY_INSTALLATION_FINGERPRINT, fingerprint).apply()
        return fingerprint
    }

    /**
     * The stored device name, or the manufacturer and model when none is stored.
     */
    fun deviceName(): String =
        preferences.getString(KEY_DEVICE_NAME, null)?.takeIf { it.isNotBlank() }
            ?: "${Build.MANUFACTURER} ${Build.MODEL}".trim()

    /**
     * Records the device's branch on the stored connection; without a connection nothing changes.
     */
    @Synchronized
    fun setBranchMetadata(businessId: String, branchId: String, branchName: String) {
        // Goes through connection(), so an unreadable stored entry is left as it is, exactly like
        // a missing one.
        val current = connection(businessId) ?: return
        preferences.edit()
            .putString(KEY_CONNECTION_PREFIX + businessId, current.copy(branchId = branchId, branchName = branchName).toJson().toString())
            .apply()
    }

    @Synchronized
    fun saveConnection(businessId: String, connection: CloudConnection) {
        preferences.edit().putString(KEY_CONNECTION_PREFIX + businessId, connection.toJson().toString()).apply()
    }

    /**
     * Rewrites the stored connection with the cursor, sync time, failure and backoff fields the
     * sync sets; without a connection nothing changes.
     */
    @Synchronized
    fun updateConnection(businessId: String, update: (CloudConnection) -> CloudConnection) {
        val current = connection(businessId) ?: return
        // saveConnection is also @Synchronized; the monitor is reentrant, so holding it here does
        // not block that call.
        saveConnection(businessId, update(current))
    }

    @Synchronized
    fun clearConnection(businessId: String) {
        preferences.edit().remove(KEY_CONNECTION_PREFIX + businessId).apply()
    }

    /**
     * The name is stored as given. A blank name saved here is ignored by deviceName, which then
     * falls back to the manufacturer and model.
     */
    fun saveDeviceName(deviceName: String) {
        preferences.edit().putString(KEY_DEVICE_NAME, deviceName).apply()
    }

    fun storeAccountSession(businessId: String, session: StoredAccountSession) {
        preferences.edit().putString(KEY_ACCOUNT_SESSION_PREFIX + businessId, session.toJson().toString()).apply()
    }

    fun clearAccountSession(businessId: String) {
        preferences.edit().remove(KEY_ACCOUNT_SESSION_PREFIX + businessId).apply()
    }

    fun accountSession(businessId: String): StoredAccountSession? {
        val stored = preferences.getString(KEY_ACCOUNT_SESSION_PREFIX + businessId, null) ?: return null
        return runCatching { JSONObject(stored).toAccountSession() }.getOrNull()
    }

    /**
     * The business's stored account session when it belongs to accountEmail (ignoring case) and
     * its offline grace has not yet ended; otherwise null.
     */
    fun offlineAccountTrust(businessId: String, accountEmail: String): StoredAccountSession? {
        val session = accountSession(businessId) ?: return null
        // Both emails are trimmed before the case-insensitive comparison, so " Ab " and "ab" count
        // as the same account.
        if (!session.accountEmail.trim().equals(accountEmail.trim(), ignoreCase = true)) return null
        // The comparison is strict, so a grace end equal to the current millisecond already counts
        // as over. A missing field reads as 0 and never passes.
        return session.takeIf { it.offlineGraceExpiresAt > System.currentTimeMillis() }
    }

    /**
     * These key names must match the ones read in toConnection. Renaming a required key on one
     * side only makes older entries unreadable; renaming an optional key makes its value fall back
     * to the default.
     */
    private fun CloudConnection.toJson(): JSONObject = JSONObject()
        .put("baseUrl", baseUrl)
        .put("cloudBusinessId", cloudBusinessId)
        .put("deviceId", deviceId)
        .put("apiKey", apiKey)
        .put("branchId", branchId)
        .put("branchName", branchName)
        .put("autoSync", autoSync)
        .put("cursor", cursor)
        .put("lastSyncAt", lastSyncAt)
        .put("connectedAt", connectedAt)
        .put("lastAttemptAt", lastAttemptAt)
        .put("lastError", lastError)
        .put("consecutiveFailures", consecutiveFailures)
        .put("nextRetryAt", nextRetryAt)
        .put("nextAutoSyncAt", nextAutoSyncAt)
        .put("lastSuccessMessage", lastSuccessMessage)

    /**
     * Only the four identity keys are required. Every other field falls back to optString's empty
     * string or to 0 for the numbers, and autoSync defaults to true when missing.
     */
    private fun JSONObject.toConnection() = CloudConnection(
        baseUrl = getString("baseUrl"),
        cloudBusinessId = getString("cloudBusinessId"),
        deviceId = getString("deviceId"),
        apiKey = getString("apiKey"),
        branchId = optString("branchId"),
        branchName = optString("branchName"),
        autoSync = optBoolean("autoSync", true),
        cursor = optLong("cursor"),
        lastSyncAt = optLong("lastSyncAt"),
        connectedAt = optLong("connectedAt"),
        lastAttemptAt = optLong("lastAttemptAt"),
        lastError = optString("lastError"),
        consecutiveFailures = optInt("consecutiveFailures"),
        nextRetryAt = optLong("nextRetryAt"),
        nextAutoSyncAt = optLong("nextAutoSyncAt"),
        lastSuccessMessage = optString("lastSuccessMessage")
    )

    private fun StoredAccountSession.toJson(): JSONObject = JSONObject()
        .put("accessToken", accessToken)
        .put("refreshToken", refreshToken)
        .put("accountId", accountId)
        .put("accountEmail", accountEmail)
        .put("businessId", businessId)
        .put("expiresAt", expiresAt)
        .put("refreshExpiresAt", refreshExpiresAt)
        .put("subscriptionExpiresAt", subscriptionExpiresAt)
        .put("lastOnlineVerifiedAt", lastOnlineVerifiedAt)
        .put("offlineGraceExpiresAt", offlineGraceExpiresAt)

    /**
     * Unlike a connection, every session field is optional. A session entry with missing keys
     * still parses, with empty strings and zero times in their place.
     */
    private fun JSONObject.toAccountSession() = StoredAccountSession(
        accessToken = optString("accessToken"),
        refreshToken = optString("refreshToken"),
        accountId = optString("accountId"),
        accountEmail = optString("accountEmail"),
        businessId = optString("businessId"),
        expiresAt = optString("expiresAt"),
        refreshExpiresAt = optString("refreshExpiresAt"),
        subscriptionExpiresAt = optString("subscriptionExpiresAt"),
        lastOnlineVerifiedAt = optLong("lastOnlineVerifiedAt"),
        offlineGraceExpiresAt = optLong("offlineGraceExpiresAt"),
    )

    /**
     * The prefixes are joined with the business id: business 42 gives the keys connection_42 and
     * account_session_42.
     */
    private companion object {
        const val PREFS_NAME = "evvetro_cloud_connection"
        const val KEY_CONNECTION_PREFIX = "connection_"
        const val KEY_ACCOUNT_SESSION_PREFIX = "account_session_"
        const val KEY_INSTALLATION_FINGERPRINT = "installation_fingerprint"
        const val KEY_DEVICE_NAME = "device_name"
    }
}
