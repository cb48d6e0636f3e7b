/*
 * Wraps the cloud backend's HTTPS JSON API as suspend functions; each one switches to the IO
 * dispatcher, builds a JSON body or query string and sends it through requestJson. Calls use one
 * of three kinds of authentication. Setup codes, login, registration, verification and reset calls
 * send no credentials. Account calls send a session access token through requestJsonWithBearer.
 * Device calls send a CloudConnection, whose business ID, device ID and API key become headers.
 * Every call here except the backup download ends in requestJson, which enforces https, refuses
 * redirects, parses the reply and turns failures into CloudApiException. The client keeps no state
 * between calls.
 */
package com.evvetro.pos.data.cloud

import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Has no mutable fields, so one shared instance can serve concurrent coroutines.
 */
@Singleton
class CloudApiClient @Inject constructor() {
    /**
     * Exchanges a setup or link code for device credentials. It returns a CloudClaim only when the
     * business ID, device ID and API key are all present.
     */
    suspend fun claimCode(
        code: String,
        deviceFingerprint: String,
        deviceName: String,
        baseUrl: String = "https://api.acme-pos.example"
    ) = withContext(Dispatchers.IO) {
        // Trimming and uppercasing first lets " wtsetup-ab12 " match the WTSETUP- prefix and reach
        // the server as "WTSETUP-AB12".
        val normalized = code.trim().uppercase()
        val payload = JSONObject()
            .put("device_fingerprint", deviceFingerprint)
            .put("device_name", deviceName)
        // The prefix picks the endpoint and the body key. Setup codes also add an activation
        // request marker; any other prefix fails before any network call.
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
        // No CloudConnection is passed, so no credential headers are sent; the code itself is the
        // proof.
        val json = requestJson("POST", baseUrl, path, payload, null)
        // Only the cloud object is mandatory. A missing business object becomes an empty one, so
        // those fields fall back to empty strings.
        val cloud = json.optJSONObject("cloud") ?: throw CloudApiException("Cloud did not return device credentials.")
        val business = json.optJSONObject("business") ?: JSONObject()
        val claim = CloudClaim(
            baseUrl = cloud.optString("base_url", baseUrl).ifBlank { baseUrl }.trimEnd('/'),
            cloudBusinessId = cloud.optString("business_id"),
            deviceId = cloud.optString("device_id"),
            apiKey = cloud.optString("api_key"),
            branchId = cloud.optString("branch_id"),
            branchName = cloud.optString("branch_name"),
            businessName = business.optString("business_name"),
            ownerName = business.optString("owner_name"),
            businessPhone = business.optString("phone"),
            businessEmail = business.optString("email"),
            businessAddress = business.optString("address"),
            licenseExpiresAt = json.optJSONObject("license")?.optString("expires_at").orEmpty(),
        )
        // Branch ID and name may stay blank; the three identity fields are needed for later
        // authenticated calls.
        if (claim.cloudBusinessId.isBlank() || claim.deviceId.isBlank() || claim.apiKey.isBlank()) {
            throw CloudApiException("Cloud returned incomplete credentials.")
        }
        claim
    }

    /**
     * Only the email is trimmed. The password is sent exactly as typed, so leading or trailing
     * spaces count.
     */
    suspend fun loginPremiumBusinessAccount(
        email: String,
        password: String,
        baseUrl: String = "https://api.acme-pos.example"
    ) = withContext(Dispatchers.IO) {
        val body = JSONObject()
            .put("email", email.trim())
            .put("password", password)
        val json = requestJson("POST", baseUrl, "/api/account/login", body, null)
        PremiumAccountSession.fromJson(json, fallbackBaseUrl = baseUrl)
    }

    /**
     * Reads the current account session with the access token sent as the bearer key.
     */
    suspend fun getPremiumAccountSession(
        accessToken: String,
        baseUrl: String = "https://api.acme-pos.example"
    ) = withContext(Dispatchers.IO) {
        val json = requestJsonWithBearer("GET", baseUrl, "/api/account/session", accessToken, null)
        PremiumAccountSession.fromJson(json, baseUrl, false)
    }

    /**
     * The server's reply is discarded and Unit is returned; failures still surface as
     * CloudApiException from requestJson.
     */
    suspend fun logoutPremiumAccountSession(
        accessToken: String,
        baseUrl: String = "https://api.acme-pos.example"
    ) = withContext(Dispatchers.IO) {
        requestJsonWithBearer("POST", baseUrl, "/api/account/logout", accessToken, JSONObject())
        Unit
    }

    /**
     * Returns the raw response object unchanged, as do the other verification and reset calls
     * below.
     */
    suspend fun requestPremiumAccountEmailVerification(
        email: String,
        baseUrl: String = "https://api.acme-pos.example"
    ) = withContext(Dispatchers.IO) {
        requestJson(
            "POST", baseUrl, "/api/account/verify/request",
            JSONObject().put("email", email.trim()), null
        )
    }

    /**
     * Confirms by link token. confirmPremiumAccountEmailCode posts to the same endpoint but sends
     * email plus code instead.
     */
    suspend fun confirmPremiumAccountEmailVerification(
        token: String,
        baseUrl: String = "https://api.acme-pos.example"
    ) = withContext(Dispatchers.IO) {
        requestJson(
            "POST", baseUrl, "/api/account/verify/confirm",
            JSONObject().put("token", token.trim()), null
        )
    }

    /**
     * Same endpoint as the token variant; which fields are present tells the two flows apart.
     */
    suspend fun confirmPremiumAccountEmailCode(
        email: String,
        code: String,
        baseUrl: String = "https://api.acme-pos.example"
    ) = withContext(Dispatchers.IO) {
        requestJson(
            "POST", baseUrl, "/api/account/verify/confirm",
            JSONObject()
                .put("email", email.trim())
                .put("code", code.trim()),
            null
        )
    }

    /**
     * Unauthenticated, because the user is assumed unable to log in.
     */
    suspend fun requestPremiumAccountPasswordReset(
        email: String,
        baseUrl: String = "https://api.acme-pos.example"
    ) = withContext(Dispatchers.IO) {
        requestJson(
            "POST",
            baseUrl,
            "/api/account/password/reset/request",
            JSONObject().put("email", email.trim()),
            null
        )
    }

    /**
     * Token and password are sent together, so the new password is set in the same request that
     * consumes the token.
     */
    suspend fun confirmPremiumAccountPasswordReset(
        token: String,
        password: String,
        baseUrl: String = "https://api.acme-pos.example"
    ) = withContext(Dispatchers.IO) {
        requestJson(
            "POST",
            baseUrl,
            "/api/account/password/reset/confirm",
            JSONObject()
                .put("token", token.trim())
                .put("password", password),
            null
        )
    }

    /**
     * Code-based alternative to the token reset. The email identifies the account because no token
     * is supplied.
     */
    suspend fun confirmPremiumAccountPasswordResetCode(
        email: String,
        code: String,
        password: String,
        baseUrl: String = "https://api.acme-pos.example"
    ) = withContext(Dispatchers.IO) {
        requestJson(
            "POST",
            baseUrl,
            "/api/account/password/reset/confirm",
            JSONObject()
                .put("email", email.trim())
                .put("code", code.trim())
                .put("password", password),
            null
        )
    }

    /**
     * Needs a logged-in session, unlike the email flows; the phone is attached to the token's
     * account.
     */
    suspend fun requestPremiumAccountPhoneVerification(
        accessToken: String,
        phone: String,
        baseUrl: String = "https://api.acme-pos.example"
    ) = withContext(Dispatchers.IO) {
        requestJsonWithBearer(
            "POST", baseUrl, "/api/account/phone/verify/request", accessToken,
            JSONObject().put("phone", phone.trim())
        )
    }

    /**
     * Only the code is sent; the server relates it to the phone through the bearer token.
     */
    suspend fun confirmPremiumAccountPhoneVerification(
        accessToken: String,
        code: String,
        baseUrl: String = "https://api.acme-pos.example"
    ) = withContext(Dispatchers.IO) {
        requestJsonWithBearer(
            "POST", baseUrl, "/api/account/phone/verify/confirm", accessToken,
            JSONObject().put("code", code.trim())
        )
    }

    /**
     * All profile text fields are trimmed. The password is left as entered.
     */
    suspend fun registerPremiumBusinessAccount(
        businessName: String,
        ownerName: String,
        phone: String,
        address: String,
        email: String,
        password: String,
        baseUrl: String = "https://api.acme-pos.example"
    ) = withContext(Dispatchers.IO) {
        val body = JSONObject()
            .put("business_name", businessName.trim())
            .put("owner_name", ownerName.trim())
            .put("phone", phone.trim())
            .put("address", address.trim())
            .put("email", email.trim())
            .put("password", password)
        val json = requestJson("POST", baseUrl, "/api/account/register", body, null)
        // Any of these three objects may be absent. The safe calls below then yield empty strings
        // and false instead of throwing.
        val business = json.optJSONObject("business")
        val account = json.optJSONObject("account")
        val verification = json.optJSONObject("verification")
        // verificationSent is false when either the verification object or its sent flag is
        // missing. detail falls back to a fixed prompt when the server gives none.
        PremiumAccountRegistration(
            businessId = business?.optString("business_id").orEmpty(),
            businessName = business?.optString("business_name").orEmpty(),
            accountEmail = account?.optString("email").orEmpty(),
            verificationRequired = json.optBoolean("verification_required", false),
            verificationSent = verification?.optBoolean("sent", false) ?: false,
            detail = json.optString(
                "detail",
                "Business account created. Verify the Business Owner email to continue."
            )
        )
    }

    /**
     * Same credential mapping and completeness check as claimCode, but authenticated by email and
     * password in the body instead of a code.
     */
    suspend fun connectPremiumBusinessAccount(
        email: String,
        password: String,
        fingerprint: String,
        deviceName: String,
        baseUrl: String = "https://api.acme-pos.example"
    ) = withContext(Dispatchers.IO) {
        val body = JSONObject()
            .put("email", email.trim())
            .put("password", password)
            .put("device_fingerprint", fingerprint)
            .put("device_name", deviceName)
        val json = requestJson("POST", baseUrl, "/api/account/device/connect", body, null)
        // Here business and license stay nullable, and orEmpty turns each missing value into an
        // empty string.
        val cloud = json.optJSONObject("cloud") ?: throw CloudApiException("Cloud did not return device credentials.")
        val business = json.optJSONObject("business")
        val license = json.optJSONObject("license")
        CloudClaim(
            baseUrl = cloud.optString("base_url", baseUrl).ifBlank { baseUrl }.trimEnd('/'),
            cloudBusinessId = cloud.optString("business_id"),
            deviceId = cloud.optString("device_id"),
            apiKey = cloud.optString("api_key"),
            branchId = cloud.optString("branch_id"),
            branchName = cloud.optString("branch_name"),
            businessName = business?.optString("business_name").orEmpty(),
            ownerName = business?.optString("owner_name").orEmpty(),
            businessPhone = business?.optString("phone").orEmpty(),
            businessEmail = business?.optString("email").orEmpty(),
            businessAddress = business?.optString("address").orEmpty(),
            licenseExpiresAt = license?.optString("expires_at").orEmpty()
        ).also {
            // Checked inside also, so the claim is built first and then rejected as a whole if any
            // identity field is blank.
            if (it.cloudBusinessId.isBlank() || it.deviceId.isBlank() || it.apiKey.isBlank()) {
                throw CloudApiException("Cloud returned incomplete credentials.")
            }
        }
    }

    /**
     * Token-based overload of device connect, posting to the same endpoint. The recovery_mode flag
     * is always sent, false by default.
     */
    suspend fun connectPremiumBusinessAccount(
        accessToken: String,
        fingerprint: String,
        deviceName: String,
        baseUrl: String = "https://api.acme-pos.example",
        recoveryMode: Boolean = false
    ) = withContext(Dispatchers.IO) {
        // No email or password here; the account is identified by the bearer token.
        val body = JSONObject()
            .put("device_fingerprint", fingerprint)
            .put("device_name", deviceName)
            .put("recovery_mode", recoveryMode)
        val json = requestJsonWithBearer(
            "POST", baseUrl, "/api/account/device/connect", accessToken, body
        )
        // A missing cloud object fails before any field is read.
        val cloud = json.optJSONObject("cloud")
            ?: throw CloudApiException("Cloud did not return device credentials.")
        val business = json.optJSONObject("business")
        val license = json.optJSONObject("license")
        CloudClaim(
            baseUrl = cloud.optString("base_url", baseUrl).ifBlank { baseUrl }.trimEnd('/'),
            cloudBusinessId = cloud.optString("business_id"),
            deviceId = cloud.optString("device_id"),
            apiKey = cloud.optString("api_key"),
            branchId = cloud.optString("branch_id"),
            branchName = cloud.optString("branch_name"),
            businessName = business?.optString("business_name").orEmpty(),
            ownerName = business?.optString("owner_name").orEmpty(),
            businessPhone = business?.optString("phone").orEmpty(),
            businessEmail = business?.optString("email").orEmpty(),
            businessAddress = business?.optString("address").orEmpty(),
            licenseExpiresAt = license?.optString("expires_at").orEmpty(),
            null
        ).also {
            // Same rule as the other provisioning paths: business ID, device ID and API key must
            // all be non-blank.
            if (it.cloudBusinessId.isBlank() || it.deviceId.isBlank() || it.apiKey.isBlank()) {
                throw CloudApiException("Cloud returned incomplete credentials.")
            }
        }
    }

    /**
     * Lists backups for the connection's business and returns CloudBackupInfo entries in server
     * order.
     */
    suspend fun listBackups(
        connection: CloudConnection,
        allDevices: Boolean = true,
        limit: Int = 500
    ) = withContext(Dispatchers.IO) {
        // Keeps the requested page size within 1 to 1000, so a limit of 0 becomes 1 and 5000
        // becomes 1000.
        val bounded = limit.coerceIn(1, 1000)
        // The business ID is URL-encoded because it goes into the query string. The flag and limit
        // are literal booleans and numbers.
        val response = requestJson(
            "GET",
            connection.baseUrl,
            "/api/backups?business_id=${URLEncoder.encode(connection.cloudBusinessId, "UTF-8")}" +
                "&all_devices=${if (allDevices) "true" else "false"}&limit=$bounded",
            null,
            connection
        )
        // A missing backups array is treated as an empty list rather than an error.
        val array = response.optJSONArray("backups") ?: JSONArray()
        buildList {
            for (index in 0 until array.length()) {
                // Entries that are not JSON objects are skipped without failing the whole list.
                val item = array.optJSONObject(index) ?: continue
                // IDs are normalised to trimmed uppercase, and entries whose ID is blank after
                // that are dropped.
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

    /**
     * Takes the connection first and passes the arguments on to the overload that takes the backup
     * ID first; it is already on the IO dispatcher.
     */
    suspend fun downloadBackupToFile(
        connection: CloudConnection,
        backupId: String,
        destination: File
    ) = withContext(Dispatchers.IO) {
        downloadBackupToFile(backupId, connection, destination)
    }

    /**
     * Both filters are optional. With neither set, the path has no query string at all.
     */
    suspend fun getAccountBranchAccess(
        accessToken: String,
        deviceId: String = "",
        userRecordId: String = "",
        baseUrl: String = "https://api.acme-pos.example"
    ) = withContext(Dispatchers.IO) {
        // Each non-blank value is URL-encoded, so deviceId "D 1" becomes "device_id=D+1". Both set
        // gives "?device_id=D1&user_id=U2".
        val query = buildList {
            if (deviceId.isNotBlank()) add("device_id=${URLEncoder.encode(deviceId, "UTF-8")}")
            if (userRecordId.isNotBlank()) add("user_id=${URLEncoder.encode(userRecordId, "UTF-8")}")
        }.joinToString("&")
        // The query is only added when at least one filter is present, which avoids a trailing
        // "?".
        val path = "/api/account/branch-access" + if (query.isBlank()) "" else "?$query"
        requestJsonWithBearer("GET", baseUrl, path, accessToken, null)
    }

    /**
     * Replaces the branch list for one user. The set is sorted so {"b","a"} is always sent as
     * ["a","b"].
     */
    suspend fun assignAccountUserBranches(
        accessToken: String,
        userRecordId: String,
        branchIds: Set<String>,
        baseUrl: String = "https://api.acme-pos.example"
    ) = withContext(Dispatchers.IO) {
        requestJsonWithBearer(
            "POST",
            baseUrl,
            "/api/account/branch-access/user",
            accessToken,
            JSONObject()
                .put("user_id", userRecordId)
                .put("branch_ids", org.json.JSONArray(branchIds.sorted()))
        )
    }

    /**
     * Device variant of branch assignment; it also names which of the branches is primary.
     */
    suspend fun assignAccountDeviceBranches(
        accessToken: String,
        deviceId: String,
        branchIds: Set<String>,
        primaryBranchId: String,
        baseUrl: String = "https://api.acme-pos.example"
    ) = withContext(Dispatchers.IO) {
        // IDs are sent as given, without trimming. Sorting the set makes the body the same for
        // equal inputs.
        requestJsonWithBearer(
            "POST",
            baseUrl,
            "/api/account/branch-access/device",
            accessToken,
            JSONObject()
                .put("device_id", deviceId)
                .put("branch_ids", org.json.JSONArray(branchIds.sorted()))
                .put("primary_branch_id", primaryBranchId)
        )
    }

    /**
     * Lists the account's branches through the bearer token; the raw response is returned.
     */
    suspend fun listAccountBranches(
        accessToken: String,
        baseUrl: String = "https://api.acme-pos.example"
    ) = withContext(Dispatchers.IO) {
        requestJsonWithBearer("GET", baseUrl, "/api/account/branches", accessToken, null)
    }

    /**
     * The branch name is trimmed before sending, so surrounding spaces are not stored.
     */
    suspend fun createAccountBranch(
        accessToken: String,
        branchName: String,
        baseUrl: String = "https://api.acme-pos.example"
    ) = withContext(Dispatchers.IO) {
        requestJsonWithBearer(
            "POST",
            baseUrl,
            "/api/account/branches",
            accessToken,
            JSONObject().put("branch_name", branchName.trim())
        )
    }

    /**
     * Device-credential counterpart of getAccountBranchAccess. The server scopes it by the
     * connection headers, so no query is built.
     */
    suspend fun getDeviceBranchAccess(connection: CloudConnection) =
        withContext(Dispatchers.IO) {
            requestJson(
                "GET",
                connection.baseUrl,
                "/api/branch-access",
                null,
                connection
            )
        }

    /**
     * Builds the same optional device and user query as getAccountBranchAccess, but for the branch
     * switcher endpoint.
     */
    suspend fun getAccountBranchSwitcher(
        accessToken: String,
        deviceId: String = "",
        userRecordId: String = "",
        baseUrl: String = "https://api.acme-pos.example"
    ) = withContext(Dispatchers.IO) {
        val query = buildList {
            if (deviceId.isNotBlank()) {
                add("device_id=${URLEncoder.encode(deviceId, "UTF-8")}")
            }
            if (userRecordId.isNotBlank()) {
                add("user_id=${URLEncoder.encode(userRecordId, "UTF-8")}")
            }
        }.joinToString("&")
        // With no filters this is the bare path; otherwise "?" joins the encoded pairs.
        val path = "/api/account/branch-switcher" + if (query.isBlank()) "" else "?$query"
        requestJsonWithBearer("GET", baseUrl, path, accessToken, null)
    }

    /**
     * Device-credential form of the branch switcher lookup.
     */
    suspend fun getDeviceBranchSwitcher(connection: CloudConnection) =
        withContext(Dispatchers.IO) {
            requestJson(
                "GET",
                connection.baseUrl,
                "/api/branch-switcher",
                null,
                connection
            )
        }

    /**
     * Asks whether a business profile record exists for the device's business and, if so, which
     * one.
     */
    suspend fun businessProfileTarget(connection: CloudConnection) = withContext(Dispatchers.IO) {
        val json = requestJson(
            "GET",
            connection.baseUrl,
            "/api/sync/business-profile-target",
            null,
            connection
        )
        // An explicit JSON null or a blank record_id both become null. getBoolean throws
        // JSONException when exists is missing or not a boolean, and that exception is raised
        // here, outside requestJson's wrapping.
        BusinessProfileTarget(
            recordId = if (json.isNull("record_id")) null else json.optString("record_id").takeIf { it.isNotBlank() },
            exists = json.getBoolean("exists")
        )
    }

    /**
     * Posts the caller-built payload unchanged; its contents are defined by the caller.
     */
    suspend fun submitEmergencyRecovery(
        connection: CloudConnection,
        payload: JSONObject
    ) = withContext(Dispatchers.IO) {
        requestJson(
            "POST",
            connection.baseUrl,
            "/api/control/emergency-recovery/request",
            payload,
            connection
        )
    }

    /**
     * Looks up one emergency recovery request by its ID.
     */
    suspend fun getEmergencyRecovery(
        connection: CloudConnection,
        requestId: String
    ) = withContext(Dispatchers.IO) {
        // The ID is normalised to trimmed uppercase and then URL-encoded, because it becomes a
        // path segment.
        val id = requestId.trim().uppercase()
        val encodedId = URLEncoder.encode(id, Charsets.UTF_8.name())
        // Only a blank or all-space ID ends up empty here, so it is rejected before any request is
        // made.
        if (encodedId.isBlank()) {
            throw CloudApiException("Emergency recovery request ID is required.")
        }
        requestJson(
            "GET",
            connection.baseUrl,
            "/api/control/emergency-recovery/$encodedId",
            null,
            connection
        )
    }

    /**
     * Summarises the sync state. The record count is the sum of the per-type counts.
     */
    suspend fun status(connection: CloudConnection): CloudRemoteStatus =
        withContext(Dispatchers.IO) {
            val json = requestJson("GET", connection.baseUrl, "/api/sync/status", null, connection)
            val counts = json.optJSONArray("record_counts") ?: JSONArray()
            var total = 0
            // Sums each entry's count. [{"count":3},{"count":5}] gives 8; non-object entries and
            // missing counts add 0.
            for (index in 0 until counts.length()) {
                total += counts.optJSONObject(index)?.optInt("count", 0) ?: 0
            }
            // Cursor defaults to 0 and the strings to empty when the server omits them.
            CloudRemoteStatus(
                serverCursor = json.optLong("server_cursor", 0L),
                serverTime = json.optString("server_time"),
                recordCount = total,
                branchId = json.optString("branch_id"),
                branchName = json.optString("branch_name")
            )
        }

    /**
     * Fetches the business profile and its registered devices for administration screens.
     */
    suspend fun businessAdministration(connection: CloudConnection): CloudBusinessAdministration =
        withContext(Dispatchers.IO) {
            val json = requestJson("GET", connection.baseUrl, "/api/business/profile", null, connection)
            val business = json.optJSONObject("business") ?: JSONObject()
            val devices = json.optJSONArray("devices") ?: JSONArray()
            // businessId and currentDeviceId fall back to the connection's own values only when
            // the key is absent. A present but empty value stays empty.
            CloudBusinessAdministration(
                businessId = business.optString("business_id", connection.cloudBusinessId),
                businessName = business.optString("business_name"),
                ownerName = business.optString("owner_name"),
                phone = business.optString("phone"),
                email = business.optString("email"),
                status = business.optString("status"),
                currentDeviceId = json.optString("current_device_id", connection.deviceId),
                devices = buildList {
                    // Entries that are not objects are skipped, so the device list may be shorter
                    // than the array.
                    for (index in 0 until devices.length()) {
                        val device = devices.optJSONObject(index) ?: continue
                        add(
                            CloudBusinessDevice(
                                deviceId = device.optString("device_id"),
                                deviceName = device.optString("device_name"),
                                status = device.optString("status"),
                                createdAt = device.optString("created_at"),
                                lastSeenAt = device.optString("last_seen_at")
                            )
                        )
                    }
                }
            )
        }

    /**
     * Checks the license. Missing license, business or device objects give empty status strings
     * instead of failing.
     */
    suspend fun verifyLicense(connection: CloudConnection): CloudLicenseVerification =
        withContext(Dispatchers.IO) {
            val json = requestJson("GET", connection.baseUrl, "/api/licenses/verify", null, connection)
            val license = json.optJSONObject("license") ?: JSONObject()
            val business = json.optJSONObject("business") ?: JSONObject()
            val device = json.optJSONObject("device") ?: JSONObject()
            // The plan is reported as "Premium" whether the key is missing or blank.
            CloudLicenseVerification(
                plan = license.optString("plan", "Premium").ifBlank { "Premium" },
                status = license.optString("status"),
                expiresAt = license.optString("expires_at"),
                verifiedAt = license.optString("verified_at"),
                businessStatus = business.optString("status"),
                deviceStatus = device.optString("status")
            )
        }

    /**
     * Sends the caller-built key registration payload unchanged under the device headers.
     */
    suspend fun registerReceiptSigningKey(
        connection: CloudConnection,
        payload: JSONObject
    ) = withContext(Dispatchers.IO) {
        requestJson(
            "POST",
            connection.baseUrl,
            "/api/receipt-security/register-key",
            payload,
            connection
        )
    }

    /**
     * Posts the caller-built anchor payload with the device headers; the raw response is returned.
     */
    suspend fun anchorReceiptSecurity(
        connection: CloudConnection,
        payload: JSONObject
    ) = withContext(Dispatchers.IO) {
        requestJson(
            "POST",
            connection.baseUrl,
            "/api/receipt-security/anchor",
            payload,
            connection
        )
    }

    /**
     * Reads receipt security state for the connected device.
     */
    suspend fun receiptSecurityStatus(connection: CloudConnection) =
        withContext(Dispatchers.IO) {
            requestJson(
                "GET",
                connection.baseUrl,
                "/api/receipt-security/status",
                null,
                connection
            )
        }

    /**
     * Staff login runs under device credentials. Only the username is trimmed; the user ID and
     * password are sent as given.
     */
    suspend fun loginUnifiedStaff(
        connection: CloudConnection,
        userId: String,
        username: String,
        password: String
    ) = withContext(Dispatchers.IO) {
        val body = JSONObject()
            .put("user_id", userId)
            .put("username", username.trim())
            .put("password", password)
        val json = requestJson(
            "POST",
            connection.baseUrl,
            "/api/identity/staff/login",
            body,
            connection
        )
        UnifiedStaffAuthResult.fromJson(json)
    }

    /**
     * Same body shape as loginUnifiedStaff, sent to the credential adopt endpoint; parsed the same
     * way.
     */
    suspend fun adoptUnifiedStaffCredential(
        connection: CloudConnection,
        userId: String,
        username: String,
        password: String
    ) = withContext(Dispatchers.IO) {
        val body = JSONObject()
            .put("user_id", userId)
            .put("username", username.trim())
            .put("password", password)
        val json = requestJson(
            "POST",
            connection.baseUrl,
            "/api/identity/staff/credential/adopt",
            body,
            connection
        )
        UnifiedStaffAuthResult.fromJson(json)
    }

    /**
     * Both passwords are sent untrimmed, so whitespace is part of each.
     */
    suspend fun changeUnifiedStaffPassword(
        connection: CloudConnection,
        userId: String,
        username: String,
        currentPassword: String,
        newPassword: String
    ) = withContext(Dispatchers.IO) {
        val body = JSONObject()
            .put("user_id", userId)
            .put("username", username.trim())
            .put("current_password", currentPassword)
            .put("new_password", newPassword)
        val json = requestJson(
            "POST",
            connection.baseUrl,
            "/api/identity/staff/password/change",
            body,
            connection
        )
        UnifiedStaffAuthResult.fromJson(json)
    }

    /**
     * Unauthenticated reset. The password is always sent, and only the non-blank identifiers among
     * email, phone, code and token are added, each trimmed.
     */
    suspend fun confirmUnifiedStaffPasswordReset(
        email: String = "",
        phone: String = "",
        code: String = "",
        token: String = "",
        password: String,
        baseUrl: String = "https://api.acme-pos.example"
    ) = withContext(Dispatchers.IO) {
        requestJson(
            "POST",
            baseUrl,
            "/api/identity/staff/password/reset/confirm",
            JSONObject()
                .put("password", password)
                .apply {
                    // Blank values are left out rather than sent as empty strings, so the server
                    // only sees identifiers the caller actually gave.
                    if (email.isNotBlank()) put("email", email.trim())
                    if (phone.isNotBlank()) put("phone", phone.trim())
                    if (code.isNotBlank()) put("code", code.trim())
                    if (token.isNotBlank()) put("token", token.trim())
                },
            null
        )
    }

    /**
     * Starts staff email verification with no credentials; only the trimmed email is sent.
     */
    suspend fun requestUnifiedStaffEmailVerification(
        email: String,
        baseUrl: String = "https://api.acme-pos.example"
    ) = withContext(Dispatchers.IO) {
        requestJson(
            "POST", baseUrl, "/api/identity/staff/email/verify/request",
            JSONObject().put("email", email.trim()),
            null
        )
    }

    /**
     * Sends only the non-blank, trimmed fields. If all are blank the body is "{}", still posted as
     * JSON.
     */
    suspend fun confirmUnifiedStaffEmailVerification(
        email: String = "",
        code: String = "",
        token: String = "",
        baseUrl: String = "https://api.acme-pos.example"
    ) = withContext(Dispatchers.IO) {
        requestJson(
            "POST",
            baseUrl,
            "/api/identity/staff/email/verify/confirm",
            JSONObject().apply {
                if (email.isNotBlank()) put("email", email.trim())
                if (code.isNotBlank()) put("code", code.trim())
                if (token.isNotBlank()) put("token", token.trim())
            },
            null
        )
    }

    /**
     * Starts staff phone verification; the trimmed phone is the only field.
     */
    suspend fun requestUnifiedStaffPhoneVerification(
        phone: String,
        baseUrl: String = "https://api.acme-pos.example"
    ) = withContext(Dispatchers.IO) {
        requestJson(
            "POST", baseUrl, "/api/identity/staff/phone/verify/request",
            JSONObject().put("phone", phone.trim()),
            null
        )
    }

    /**
     * Phone and code are both trimmed and sent together, with no credentials.
     */
    suspend fun confirmUnifiedStaffPhoneVerification(
        phone: String,
        code: String,
        baseUrl: String = "https://api.acme-pos.example"
    ) = withContext(Dispatchers.IO) {
        requestJson(
            "POST", baseUrl, "/api/identity/staff/phone/verify/confirm",
            JSONObject()
                .put("phone", phone.trim())
                .put("code", code.trim()),
            null
        )
    }

    // Account endpoints authenticate with the session token only, sent as the bearer key.
    internal fun requestJsonWithBearer(
        method: String,
        baseUrl: String,
        path: String,
        accessToken: String,
        body: JSONObject?
    ): JSONObject {
        // A CloudConnection is built with empty business and device IDs. The X-Business-ID and
        // X-Device-ID headers are still set, but to empty strings.
        return requestJson(
            method = method,
            baseUrl = baseUrl,
            path = path,
            body = body,
            connection = CloudConnection(
                baseUrl = baseUrl,
                cloudBusinessId = "",
                deviceId = "",
                apiKey = accessToken
            )
        )
    }

    /**
     * The default host stays for real use; a run that sets the system property
     * evvetro.cloud.base_url (an https address) sends the calls made to the default host there.
     */
    private fun resolveBaseUrl(baseUrl: String): String =
        System.getProperty("evvetro.cloud.base_url")?.takeIf { baseUrl == DEFAULT_BASE_URL && it.isNotBlank() } ?: baseUrl

    /**
     * Sends one request and returns the parsed JSON object. A blank 2xx body gives an empty
     * object, and any failure raised inside the try, or any non-2xx status, comes out as
     * CloudApiException.
     */
    internal fun requestJson(
        method: String,
        baseUrl: String,
        path: String,
        body: JSONObject?,
        connection: CloudConnection?
    ): JSONObject {
        val url = URL(resolveBaseUrl(baseUrl).trimEnd('/') + if (path.startsWith("/")) path else "/$path")
        // Only https with no user:password part in the URL is accepted; the check runs before any
        // connection is opened.
        if (!url.protocol.equals("https", ignoreCase = true) || url.userInfo != null) {
            throw CloudApiException("Cloud connections require HTTPS without embedded credentials.")
        }
        // Redirects are refused so credentials are never forwarded to another host.
        val http = (url.openConnection() as HttpURLConnection).apply {
            instanceFollowRedirects = false
            requestMethod = method
            // Waits up to 20 seconds to connect and 30 seconds for each read.
            connectTimeout = 20_000
            readTimeout = 30_000
            setRequestProperty("Accept", "application/json")
            setRequestProperty("User-Agent", "AcmePOS-Android/1.0")
            // Credential headers are sent only when a connection is given; unauthenticated calls
            // send just Accept and User-Agent.
            connection?.let {
                setRequestProperty("X-Business-ID", it.cloudBusinessId)
                setRequestProperty("X-Device-ID", it.deviceId)
                setRequestProperty("Authorization", "Bearer ${it.apiKey}")
            }
            // Output and Content-Type are set only for non-null bodies, so GET calls with a null
            // body never open the output stream.
            if (body != null) {
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
            }
        }
        return try {
            // Kotlin's toByteArray defaults to UTF-8, which matches the declared JSON content
            // type.
            body?.let { json ->
                http.outputStream.use { it.write(json.toString().toByteArray()) }
            }
            val status = http.responseCode
            // With redirects disabled, a 3xx arrives here as a status code; it is reported with
            // that status instead of being followed.
            if (status in 300..399) {
                throw CloudApiException(
                    "Cloud redirected the request. Check the configured cloud address.",
                    status
                )
            }
            // errorStream can be null for failed responses, and an empty body then becomes an
            // empty object instead of a parse error.
            val stream = if (status in 200..299) http.inputStream else http.errorStream
            val text = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
            // Any non-empty body must be a JSON object, on success or failure. An array or
            // plain-text reply is reported as unreadable.
            val json = if (text.isBlank()) JSONObject() else runCatching { JSONObject(text) }
                .getOrElse { throw CloudApiException("Cloud returned an unreadable response.") }
            if (status !in 200..299) {
                // The message is taken from error, then detail, then message; if all are blank, a
                // generic text with the status is used.
                val message = json.optString("error").ifBlank {
                    json.optString("detail").ifBlank {
                        json.optString("message").ifBlank { "Cloud request failed ($status)." }
                    }
                }
                // The server's code field rides along with the status, so callers can branch on
                // it.
                throw CloudApiException(message, status, json.optString("code"))
            }
            json
        } catch (error: CloudApiException) {
            // Rethrown as is so the generic handler below does not wrap the specific error.
            throw error
        } catch (error: Exception) {
            // Other exceptions, such as I/O failures or timeouts, are wrapped with their message,
            // or "network error" when they have none.
            throw CloudApiException("Could not reach Acme Cloud: ${error.message ?: "network error"}")
        } finally {
            // Runs on success and on every failure path, so each request releases its connection.
            http.disconnect()
        }
    }

    private companion object {
        /**
         * Matches the default baseUrl literal of the public calls, so resolveBaseUrl redirects
         * exactly those calls and any others whose host string equals it.
         */
        const val DEFAULT_BASE_URL = "https://api.acme-pos.example"
    }

}
