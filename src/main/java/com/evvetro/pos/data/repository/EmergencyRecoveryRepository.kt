/*
 * Recovers a local administrator account when no other active administrator can reset it.
 * createRequest checks eligibility, builds a challenge and stores it in private preferences keyed
 * by business and username. Authorization then comes either online, through submitOnline and then
 * checkOnline against the cloud client, or offline, through authorizeOffline checking an
 * Ed25519-signed token against that stored challenge. resetAdministrator consumes the
 * authorization, rewrites the account and removes the stored request. activeRequest reloads a
 * stored request and discards it once expired.
 */
package com.evvetro.pos.data.repository

import android.content.Context
import android.os.Build
import android.util.Base64
import com.evvetro.pos.data.cloud.CloudApiClient
import com.evvetro.pos.data.cloud.CloudApiException
import com.evvetro.pos.data.cloud.CloudConnectionStore
import com.evvetro.pos.data.cloud.CloudSyncKickBus
import com.evvetro.pos.data.local.constant.UserSecurityPolicy
import com.evvetro.pos.data.local.dao.BusinessDao
import com.evvetro.pos.data.local.dao.UserDao
import com.evvetro.pos.security.CredentialHasher
import dagger.hilt.android.qualifiers.ApplicationContext
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer
import org.json.JSONArray
import org.json.JSONObject

@Singleton
class EmergencyRecoveryRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val businessDao: BusinessDao,
    private val userDao: UserDao,
    private val connectionStore: CloudConnectionStore,
    private val cloudApi: CloudApiClient,
    private val credentialHasher: CredentialHasher,
    private val auditRepository: AuditRepository,
) {
    /**
     * Holds at most one serialized RecoveryRequestState per key() value. save writes it,
     * activeRequest reads it and drops it when expired, and a successful reset removes it.
     */
    private val prefs = context.getSharedPreferences("evvetro_emergency_recovery", Context.MODE_PRIVATE)

    /**
     * The username is trimmed and lowercased before lookup, so "  Admin " finds "admin". Only an
     * ADMIN-role account with no other active administrator qualifies. Every other case returns
     * allowed=false with a message that points to the normal reset path.
     */
    suspend fun eligibility(businessId: String, username: String): RecoveryEligibility {
        val normalized = username.trim().lowercase(Locale.ROOT)
        if (normalized.isBlank()) return RecoveryEligibility(false, "Enter the administrator username first. Normal staff recovery is Users & Access > Reset Password.")
        val target = userDao.getByUsername(businessId, normalized)
            ?: return RecoveryEligibility(false, "That username is not a local account on this device.")
        if (!target.role.equals("ADMIN", ignoreCase = true)) {
            return RecoveryEligibility(false, "For staff accounts, ask an administrator to reset the password in Users & Access > Reset Password.")
        }
        // The target's own row is excluded, and other admins count only when active. The target
        // itself may be disabled: with users [target admin, inactive] and [other admin, inactive],
        // recovery is still allowed.
        val otherActiveAdmin = userDao.getUsers(businessId).any { candidate ->
            candidate.id != target.id && candidate.isActive && candidate.role.equals("ADMIN", ignoreCase = true)
        }
        if (otherActiveAdmin) {
            return RecoveryEligibility(false, "Another active administrator exists. Use that administrator to reset this password in Users & Access.")
        }
        // Success carries the stored username and user id rather than the typed text, and an empty
        // message.
        return RecoveryEligibility(true, "", target.id, target.username)
    }

    /**
     * Eligibility is checked again here, so a stale screen cannot create a request for an account
     * that no longer qualifies. Without a cloud connection, or when its ids are blank, the local
     * business id and stableInstallationId are used instead.
     */
    suspend fun createRequest(businessId: String, username: String): RecoveryResult<RecoveryRequestState> {
        val eligibility = eligibility(businessId, username)
        if (!eligibility.allowed) return RecoveryResult.Error(eligibility.message)
        val business = businessDao.getById(businessId) ?: return RecoveryResult.Error("The selected business is unavailable.")
        val connection = connectionStore.connection(businessId)
        val cloudBusinessId = connection?.cloudBusinessId?.takeIf { it.isNotBlank() } ?: businessId
        val installationId = connection?.deviceId?.takeIf { it.isNotBlank() } ?: stableInstallationId(businessId)
        val now = System.currentTimeMillis()
        // The request lives REQUEST_MINUTES (15) minutes. For example, now = 1,000,000 ms gives
        // expiresAt = 1,900,000 ms.
        val requestExpires = now + REQUEST_MINUTES * 60_000L
        // 12 random bytes become 24 uppercase hex characters after the "WTR-" prefix.
        val requestId = "WTR-" + randomHex(12)
        // 32 random bytes, encoded as unpadded URL-safe base64, give a 43-character nonce.
        val nonce = base64Url(randomBytes(32))
        // All three actions are always requested. An authorization may grant only a subset of
        // them.
        val actions = listOf(ACTION_RESET_ADMIN_PASSWORD, ACTION_UNLOCK_ADMIN, ACTION_REACTIVATE_ADMIN)
        // canonicalJson sorts keys, so the insertion order here does not change the encoded
        // challenge.
        val payload = linkedMapOf(
            "type" to "evvetro_emergency_recovery_request", "version" to 2,
            "request_id" to requestId, "business_id" to cloudBusinessId,
            "business_name" to business.name, "installation_id" to installationId,
            "device_name" to "${Build.MANUFACTURER} ${Build.MODEL}".trim(),
            "challenge_nonce" to nonce, "requested_actions" to actions,
            "created_at" to iso(now), "expires_at" to iso(requestExpires),
            "trusted_key_id" to recoveryKeyId(), "trusted_key_fingerprint" to recoveryKeyFingerprint(),
        )
        // The challenge is PREFIX, a dot, then base64url of the canonical JSON. Its uppercase-hex
        // SHA-256 becomes challengeFingerprint. An offline token must echo both the nonce and this
        // fingerprint exactly.
        val requestContent = PREFIX + ".${base64Url(canonicalJson(payload).toByteArray(Charsets.UTF_8))}"
        // onlineAvailable only records whether a connection existed when the request was created.
        // The submit and check calls look the connection up again.
        val request = RecoveryRequestState(
            requestId = requestId, businessId = businessId, cloudBusinessId = cloudBusinessId,
            targetUserId = eligibility.userId, targetUsername = eligibility.username,
            installationId = installationId, challengeNonce = nonce,
            challengeFingerprint = sha256Hex(requestContent.toByteArray(Charsets.UTF_8)),
            challenge = requestContent, requestedActions = actions, createdAt = now,
            expiresAt = requestExpires, onlineAvailable = connection != null,
        )
        // Saving overwrites any earlier request under the same key. Only the newest nonce and
        // fingerprint can then match an offline token.
        save(request)
        auditRepository.log(
            businessId, "emergency.recovery.request_created", "Emergency administrator recovery request created from the login screen",
            actorUsername = "login-screen",
            actionCode = "emergency.recovery.request", entityType = "emergency_recovery_request", entityId = requestId,
            metadataJson = JSONObject().put("targetUsername", eligibility.username).put("expiresAt", requestExpires).toString(),
        )
        return RecoveryResult.Success(request)
    }

    /**
     * Data that fails to parse yields null but stays stored. Expiry is inclusive: expiresAt equal
     * to now counts as expired and the entry is removed.
     */
    fun activeRequest(businessId: String, username: String): RecoveryRequestState? {
        val stored = prefs.getString(key(businessId, username), null) ?: return null
        val request = runCatching { RecoveryRequestState.fromJson(JSONObject(stored)) }.getOrNull() ?: return null
        if (request.expiresAt <= System.currentTimeMillis()) { prefs.edit().remove(key(businessId, username)).apply(); return null }
        return request
    }

    /**
     * Only the fingerprint is sent, not the full challenge. A CloudApiException becomes an Error,
     * while other exceptions propagate to the caller. The success text uses the response's detail,
     * then its message, then a default.
     */
    suspend fun submitOnline(state: RecoveryRequestState): RecoveryResult<String> {
        val connection = connectionStore.connection(state.businessId)
            ?: return RecoveryResult.Error("This device is not connected to EvveTro Cloud. Use the signed offline authorization fallback.")
        val payload = JSONObject()
            .put("request_id", state.requestId)
            .put("installation_id", state.installationId)
            .put("device_name", "${Build.MANUFACTURER} ${Build.MODEL}".trim())
            .put("challenge_fingerprint", state.challengeFingerprint)
            .put("requested_actions", JSONArray(state.requestedActions))
            .put("expires_at", iso(state.expiresAt))
        return try {
            val response = withContext(Dispatchers.IO) { cloudApi.submitEmergencyRecovery(connection, payload) }
            auditRepository.log(state.businessId, "emergency.recovery.request_submitted", "Emergency recovery request submitted to EvveTro Cloud", actorUsername = "login-screen", actionCode = "emergency.recovery.request", entityType = "emergency_recovery_request", entityId = state.requestId)
            RecoveryResult.Success(response.optString("detail").ifBlank { response.optString("message") }.ifBlank { "Recovery request submitted. Ask EvveTro Cloud Admin to authorize it." })
        } catch (error: CloudApiException) {
            RecoveryResult.Error(error.message ?: "Could not submit recovery request.")
        }
    }

    /**
     * Any status other than "authorized" (compared case-insensitively) becomes an Error. A blank
     * status reads as "pending". Every exception here, not only cloud errors, is turned into an
     * Error.
     */
    suspend fun checkOnline(state: RecoveryRequestState): RecoveryResult<RecoveryAuthorization> {
        val connection = connectionStore.connection(state.businessId)
            ?: return RecoveryResult.Error("This device is not connected to EvveTro Cloud.")
        return try {
            val response = withContext(Dispatchers.IO) { cloudApi.getEmergencyRecovery(connection, state.requestId) }
            val status = response.optString("status").lowercase(Locale.ROOT)
            if (status != "authorized") return RecoveryResult.Error(response.optString("detail").ifBlank { "Recovery request is ${status.ifBlank { "pending" }}." })
            validateCloudAuthorization(state, response)
        } catch (error: Exception) {
            RecoveryResult.Error(error.message ?: "Could not check online recovery authorization.")
        }
    }

    /**
     * validateSignedAuthorization reports failures by throwing, through require or from decoding
     * and parsing. Each failure's message becomes the Error, and a Success passes through
     * unchanged.
     */
    suspend fun authorizeOffline(state: RecoveryRequestState, token: String): RecoveryResult<RecoveryAuthorization> =
        withContext(Dispatchers.Default) { runCatching { validateSignedAuthorization(state, token) }.fold({ it }, { RecoveryResult.Error(it.message ?: "Offline authorization is invalid.") }) }

    /**
     * The checks run in this order: authorization expiry, whether reset was granted, renewed
     * eligibility for the same user id, the password length, then the password policy. The account
     * is changed only after all of them pass.
     */
    suspend fun resetAdministrator(state: RecoveryRequestState, authorization: RecoveryAuthorization, temporaryPassword: String): RecoveryResult<String> {
        if (authorization.expiresAt <= System.currentTimeMillis()) return RecoveryResult.Error("The recovery authorization has expired.")
        if (ACTION_RESET_ADMIN_PASSWORD !in authorization.authorizedActions) return RecoveryResult.Error("Password reset was not authorized.")
        val eligibility = eligibility(state.businessId, state.targetUsername)
        if (!eligibility.allowed || eligibility.userId != state.targetUserId) return RecoveryResult.Error(eligibility.message.ifBlank { "Administrator recovery is no longer eligible." })
        val clean = temporaryPassword.trim()
        // The length is measured after trimming, so 12 characters followed by spaces count as 12.
        if (clean.length < 12) return RecoveryResult.Error("Temporary password must contain at least 12 characters.")
        UserSecurityPolicy.validatePassword(clean, "Temporary password")?.let { return RecoveryResult.Error(it) }
        val target = userDao.getById(state.targetUserId) ?: return RecoveryResult.Error("Administrator account is unavailable.")
        // A CharArray copy is used so it can be zeroed in the finally block, which runs even after
        // the early returns inside try.
        val chars = clean.toCharArray()
        return try {
            if (withContext(Dispatchers.Default) { credentialHasher.verify(chars, target.passwordHash) }) return RecoveryResult.Error("Temporary password must differ from the current password.")
            val hash = withContext(Dispatchers.Default) { credentialHasher.hash(chars) }
            val now = System.currentTimeMillis()
            // A disabled admin needs REACTIVATE_ADMIN. With the actions {RESET_ADMIN_PASSWORD} the
            // call fails here; with REACTIVATE_ADMIN added, the account is set active below.
            if (!target.isActive && ACTION_REACTIVATE_ADMIN !in authorization.authorizedActions) return RecoveryResult.Error("The administrator is disabled and reactivation was not authorized.")
            // The update clears failed attempts, the lock and the last login, and sets a temporary
            // credential state. It also marks the row PENDING so that the sync requested below
            // picks it up.
            userDao.update(target.copy(
                passwordHash = hash, isActive = target.isActive || ACTION_REACTIVATE_ADMIN in authorization.authorizedActions,
                failedLoginAttempts = 0, lockedUntil = null, lastLoginAt = null,
                credentialState = UserSecurityPolicy.temporaryCredentialState(now), updatedAt = now, syncState = "PENDING",
            ))
            val actor = "support:${authorization.technicianId}"
            auditRepository.log(
                state.businessId, "emergency.recovery.password_reset", "Administrator password reset through restricted recovery session",
                actorUsername = actor, actionCode = "emergency.recovery.reset_admin_password", entityType = "user", entityId = target.id,
                metadataJson = JSONObject().put("requestId", state.requestId).put("supportSessionId", authorization.supportSessionId)
                    .put("mustChangePassword", true).put("accountUnlocked", true).toString(),
            )
            // Removing the stored request stops the same challenge from being offered again
            // through activeRequest.
            prefs.edit().remove(key(state.businessId, state.targetUsername)).apply()
            CloudSyncKickBus.request(state.businessId)
            RecoveryResult.Success("Administrator recovered. Sign in with the temporary password and choose a new private password immediately.")
        } catch (error: Exception) {
            RecoveryResult.Error("Administrator recovery could not be completed: ${error.message ?: "unknown error"}")
        } finally { chars.fill('\u0000') }
    }

    /**
     * Builds 18 characters: one each from the upper, lower, digit and special sets, then 14 drawn
     * from their union, so the 12-character minimum is met. The sets leave out I, O, l, 0 and 1.
     */
    fun generateTemporaryPassword(): String {
        val upper = "ABCDEFGHJKLMNPQRSTUVWXYZ"; val lower = "abcdefghijkmnopqrstuvwxyz"
        val digits = "23456789"; val special = "!@#%_-"; val all = upper + lower + digits + special
        val random = SecureRandom()
        val chars = mutableListOf(upper[random.nextInt(upper.length)], lower[random.nextInt(lower.length)], digits[random.nextInt(digits.length)], special[random.nextInt(special.length)])
        repeat(14) { chars += all[random.nextInt(all.length)] }
        // A Fisher–Yates shuffle swaps each position with a random index from 0 to itself, so the
        // four guaranteed characters do not stay in the first slots.
        for (index in chars.lastIndex downTo 1) { val swap = random.nextInt(index + 1); chars[index] = chars[swap].also { chars[swap] = chars[index] } }
        return String(chars.toCharArray())
    }

    /**
     * A request_id is compared, ignoring case, only when the response carries one. Granted actions
     * must be non-empty and a subset of those requested, after toStringList has trimmed and
     * uppercased them.
     */
    private fun validateCloudAuthorization(request: RecoveryRequestState, json: JSONObject): RecoveryResult<RecoveryAuthorization> {
        if (json.optString("request_id").isNotBlank() && !json.optString("request_id").trim().equals(request.requestId, ignoreCase = true)) {
            return RecoveryResult.Error("Online authorization does not match this recovery request.")
        }
        val actions = json.optJSONArray("authorized_actions").toStringList()
        if (actions.isEmpty() || actions.any { it !in request.requestedActions }) {
            return RecoveryResult.Error("Online authorization grants an invalid recovery scope.")
        }
        // authorization_expires_at is preferred over expires_at. Unparsable text gives 0 and fails
        // as expired. The upper bound allows CLOCK_SKEW_MS: a request expiring at T accepts up to
        // T+2 min.
        val expiresAt = parseTime(json.optString("authorization_expires_at").ifBlank { json.optString("expires_at") })
        if (expiresAt <= System.currentTimeMillis() || expiresAt > request.expiresAt + CLOCK_SKEW_MS) {
            return RecoveryResult.Error("Online recovery authorization has expired or exceeds the request lifetime.")
        }
        // The online session id only needs a "WT" prefix, whereas offline tokens need "WTS-". A
        // blank technician id or name gets a default.
        val session = json.optString("support_session_id").takeIf { it.startsWith("WT") }
        val reason = json.optString("reason").takeIf { it.length >= 5 }
        if (session == null || reason == null) return RecoveryResult.Error("Online recovery authorization is incomplete.")
        return RecoveryResult.Success(RecoveryAuthorization(session, json.optString("technician_id").ifBlank { "WT-CLOUD-ADMIN" }, json.optString("technician_name").ifBlank { "EvveTro Cloud Admin" }, reason, actions.toSet(), expiresAt))
    }

    /**
     * Whitespace is stripped first, so a token pasted with line breaks still parses. The format is
     * AUTH_PREFIX, payload, signature, separated by dots. The signature is checked over the raw
     * payload bytes before any JSON is read.
     */
    private fun validateSignedAuthorization(request: RecoveryRequestState, authorizationCode: String): RecoveryResult<RecoveryAuthorization> {
        val code = authorizationCode.filterNot { it.isWhitespace() }
        require(code.startsWith("$AUTH_PREFIX.")) { "This is not a EvveTro Stage 2 authorization." }
        val parts = code.removePrefix("$AUTH_PREFIX.").split('.')
        require(parts.size == 2) { "Recovery authorization format is invalid." }
        val payloadBytes = base64UrlDecode(parts[0]); val signature = base64UrlDecode(parts[1])
        val publicKey = Ed25519PublicKeyParameters(Base64.decode(PUBLIC_KEY_B64, Base64.DEFAULT), 0)
        val verifier = Ed25519Signer().apply { init(false, publicKey); update(payloadBytes, 0, payloadBytes.size) }
        require(verifier.verifySignature(signature)) { "Recovery authorization signature is invalid." }
        val json = JSONObject(String(payloadBytes, Charsets.UTF_8))
        require(json.optString("type") == "evvetro_emergency_recovery_authorization" && json.optInt("version") == 2) { "Unsupported recovery authorization type or version." }
        // issuedAt must parse (a result of 0 fails) and may be at most two minutes in the future.
        val now = System.currentTimeMillis(); val issuedAt = parseTime(json.optString("issued_at"))
        require(issuedAt > 0 && issuedAt <= now + CLOCK_SKEW_MS) { "Authorization issue time is invalid." }
        require(json.optString("request_id") == request.requestId) { "Authorization does not match this recovery request." }
        // Only the business id is compared ignoring case; the request id, installation, nonce,
        // fingerprint and key id must match exactly.
        require(json.optString("business_id").equals(request.cloudBusinessId, ignoreCase = true)) { "Authorization is for a different business." }
        require(json.optString("installation_id") == request.installationId) { "Authorization is for a different installation." }
        require(json.optString("challenge_nonce") == request.challengeNonce) { "Authorization challenge does not match this request." }
        require(json.optString("challenge_fingerprint") == request.challengeFingerprint) { "Authorization fingerprint does not match this request." }
        require(json.optString("signing_key_id") == recoveryKeyId()) { "Authorization was not issued by the configured EvveTro recovery key." }
        val authorizationExpires = parseTime(json.optString("expires_at"))
        // Example: issued at 12:00 and expiring at 12:16 is a 16-minute lifetime. That exceeds
        // MAX_AUTHORIZATION_MINUTES and is rejected even when it fits inside the request lifetime.
        require(authorizationExpires > now && authorizationExpires <= request.expiresAt + CLOCK_SKEW_MS) { "Recovery authorization has expired or exceeds the request lifetime." }
        require(authorizationExpires - issuedAt <= MAX_AUTHORIZATION_MINUTES * 60_000L) { "Authorization lifetime exceeds the configured maximum." }
        val actions = json.optJSONArray("authorized_actions").toStringList()
        require(actions.isNotEmpty() && actions.all { it in request.requestedActions }) { "Authorization grants an invalid recovery scope." }
        val session = json.optString("support_session_id").takeIf { it.startsWith("WTS-") } ?: throw IllegalArgumentException("Support session ID is invalid.")
        val reason = json.optString("reason").takeIf { it.length >= 5 } ?: throw IllegalArgumentException("A meaningful support reason is required.")
        return RecoveryResult.Success(RecoveryAuthorization(session, json.optString("technician_id"), json.optString("technician_name"), reason, actions.toSet(), authorizationExpires))
    }

    /**
     * key() normalizes the username the same way eligibility does, so reads and writes meet on one
     * entry.
     */
    private fun save(request: RecoveryRequestState) { prefs.edit().putString(key(request.businessId, request.targetUsername), request.toJson().toString()).apply() }
    /**
     * The business id is trimmed but not lowercased, so ids differing only in case get separate
     * entries.
     */
    private fun key(businessId: String, username: String) = "${businessId.trim()}::${username.trim().lowercase(Locale.ROOT)}"
    /**
     * Takes the first 20 hex characters of SHA-256 over businessId, "|" and Build.FINGERPRINT. The
     * value stays fixed for one system build and changes when that build string changes.
     */
    private fun stableInstallationId(businessId: String) = "WTANDROID-" + sha256Hex("$businessId|${Build.FINGERPRINT}".toByteArray()).take(20)
    private fun randomBytes(count: Int) = ByteArray(count).also { SecureRandom().nextBytes(it) }
    /**
     * Each byte becomes two uppercase hex characters, so count bytes give 2×count characters.
     */
    private fun randomHex(count: Int) = randomBytes(count).joinToString("") { "%02X".format(it) }
    private fun base64Url(bytes: ByteArray) = Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
    private fun base64UrlDecode(text: String) = Base64.decode(text, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
    private fun sha256Hex(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02X".format(it) }
    /**
     * The key id is "WTKEY-" plus the first 16 hex characters of SHA-256 over the decoded key
     * bytes. Offline tokens must carry this id.
     */
    private fun recoveryKeyId() = "WTKEY-" + sha256Hex(Base64.decode(PUBLIC_KEY_B64, Base64.DEFAULT)).take(16)
    /**
     * Takes the first 32 hex characters of the digest as eight groups of four joined by "-", in
     * the form XXXX-XXXX-….
     */
    private fun recoveryKeyFingerprint() = sha256Hex(Base64.decode(PUBLIC_KEY_B64, Base64.DEFAULT)).let { digest -> (0 until 32 step 4).joinToString("-") { digest.substring(it, it + 4) } }
    /**
     * Instant.toString gives ISO-8601 UTC text ending in Z, which parseTime reads back.
     */
    private fun iso(value: Long) = Instant.ofEpochMilli(value).toString()
    /**
     * Null or unparsable text yields 0, which every caller's time check rejects.
     */
    private fun parseTime(value: String?) = runCatching { Instant.parse(value).toEpochMilli() }.getOrDefault(0L)

    // Deterministic JSON: map keys are sorted so the request fingerprint is stable.
    private fun canonicalJson(value: Any?): String = when (value) {
        // Strings and keys are escaped with JSONObject.quote, and numbers and booleans are written
        // raw, so version 2 becomes 2. Nested maps are sorted recursively, lists keep their order,
        // and any other value is quoted through toString.
        null -> "null"; is String -> JSONObject.quote(value); is Number, is Boolean -> value.toString()
        is Map<*, *> -> value.entries.sortedBy { it.key.toString() }.joinToString(",", "{", "}") { JSONObject.quote(it.key.toString()) + ":" + canonicalJson(it.value) }
        is Iterable<*> -> value.joinToString(",", "[", "]") { canonicalJson(it) }; else -> JSONObject.quote(value.toString())
    }

    /**
     * REQUEST_MINUTES and MAX_AUTHORIZATION_MINUTES are both 15, and CLOCK_SKEW_MS is 120,000 ms.
     * PUBLIC_KEY_B64 is the Ed25519 verification key for offline tokens; recoveryKeyId and
     * recoveryKeyFingerprint are derived from it.
     */
    companion object {
        const val ACTION_RESET_ADMIN_PASSWORD = "RESET_ADMIN_PASSWORD"
        const val ACTION_UNLOCK_ADMIN = "UNLOCK_ADMIN"
        const val ACTION_REACTIVATE_ADMIN = "REACTIVATE_ADMIN"
        private const val PREFIX = "WTREC-REQ-2"
        private const val AUTH_PREFIX = "WTREC-AUTH-2"
        private const val REQUEST_MINUTES = 15L
        private const val MAX_AUTHORIZATION_MINUTES = 15L
        private const val CLOCK_SKEW_MS = 2 * 60_000L
        private const val PUBLIC_KEY_B64 = "crNdqizm8vei3f2Pmm5vEfswib5+AqhjJid+F2yoSko="
    }
}

/**
 * A null array gives an empty list. Entries are trimmed and uppercased, blanks are dropped and
 * duplicates are kept; callers collapse them with toSet.
 */
internal fun JSONArray?.toStringList(): List<String> {
    if (this == null) return emptyList()
    return (0 until length()).mapNotNull { index ->
        optString(index).trim().uppercase(Locale.ROOT).takeIf { it.isNotBlank() }
    }
}
