/*
 * Links a local point-of-sale business to a cloud account and keeps the two in step. The connect,
 * first-run, recovery and sign-in flows all end by storing a CloudConnection and, when present, an
 * account session in CloudConnectionStore, and nothing syncs until that connection exists. syncNow
 * runs under one mutex: pendingRecords and pushPending send local rows, pullChanges, applyIncoming
 * and applyRemote write cloud rows locally, and receipt anchors are synced last. Rows the cloud
 * refuses, or that fail to apply here, become SyncConflictEntity rows that hold those records back
 * until resolveWithCloud, resolveKeepLocal or retryLocalApplyConflicts settles them. Branch
 * administration needs the owner flag, the network and a session that accountSessionForOnline has
 * checked with the cloud, and every public call reports failure through a result type instead of
 * throwing.
 */
package com.evvetro.pos.data.repository

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.evvetro.pos.data.cloud.CloudApiClient
import com.evvetro.pos.data.cloud.CloudApiException
import com.evvetro.pos.data.cloud.CloudBackupInfo
import com.evvetro.pos.data.cloud.CloudClaim
import com.evvetro.pos.data.cloud.CloudConnection
import com.evvetro.pos.data.cloud.CloudConnectionStore
import com.evvetro.pos.data.cloud.CloudIncomingChange
import com.evvetro.pos.data.cloud.CloudOutgoingChange
import com.evvetro.pos.data.cloud.CloudRecordCodec
import com.evvetro.pos.data.cloud.CloudSyncContract
import com.evvetro.pos.data.cloud.CloudSyncKickBus
import com.evvetro.pos.data.cloud.CloudSyncPolicy
import com.evvetro.pos.data.cloud.PremiumAccountSession
import com.evvetro.pos.data.cloud.StoredAccountSession
import com.evvetro.pos.data.cloud.nstr
import com.evvetro.pos.data.cloud.pull
import com.evvetro.pos.data.cloud.push
import com.evvetro.pos.data.cloud.refreshPremiumAccountSession
import com.evvetro.pos.data.cloud.updateAccountBranch
import com.evvetro.pos.data.cloud.updateDeviceName
import com.evvetro.pos.data.local.dao.BusinessDao
import com.evvetro.pos.data.local.dao.CloudSyncDao
import com.evvetro.pos.data.local.dao.TenantResetDao
import com.evvetro.pos.data.local.entity.SyncConflictEntity
import com.evvetro.pos.data.local.entity.SyncRecordVersionEntity
import com.evvetro.pos.data.local.entity.UserEntity
import com.evvetro.pos.data.local.entity.UserPermissionEntity
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

/**
 * Connects a local business to EvveTro Cloud and keeps it in step: pushes the rows each table
 * marks PENDING, pulls the business's changes page by page from the stored cursor and applies them
 * parents first, keeps conflicts for review, and runs the account, first-run and branch calls.
 */
@Singleton
class CloudSyncRepository @Inject constructor(
    internal val businessDao: BusinessDao,
    private val syncDao: CloudSyncDao,
    private val tenantResetDao: TenantResetDao,
    internal val connectionStore: CloudConnectionStore,
    internal val api: CloudApiClient,
    private val receiptSecurityRepository: ReceiptSecurityRepository,
    private val settingsRepository: SettingsRepository,
    internal val branchAccessRepository: BranchAccessRepository,
    @ApplicationContext internal val context: Context,
) {
    /**
     * Held for the whole of syncNow, network calls included, so two syncs of any business never
     * overlap. Mutex is not reentrant: attachClaim and resolveKeepLocal call syncNow only after
     * their own work is done, and nothing inside the locked block may call syncNow again.
     * autoSyncIfEnabled reads isLocked to skip a run instead of queueing behind one.
     */
    private val syncMutex = Mutex()

    /**
     * The result is false when there is no ConnectivityManager, no active network, or the active
     * network lacks the internet capability. The capability is what the network declares, so a
     * true result does not prove the cloud answers; the calls guarded by this check still catch
     * their own network errors.
     */
    internal fun isNetworkAvailable(): Boolean {
        val manager = context.getSystemService(ConnectivityManager::class.java) ?: return false
        val network = manager.activeNetwork ?: return false
        return manager.getNetworkCapabilities(network)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }

    /**
     * Lower numbers sort first. Pushes, pulls and local-apply retries all sort by this value, so
     * each puts a type's parents ahead of the rows that point at them.
     */
    internal fun applyPriority(entityType: String): Int = CloudSyncContract.applyPriority(entityType)

    // ---- connecting a business ----

    suspend fun connect(businessId: String, code: String): CloudSyncResult {
            // Trimming and upper-casing let a code typed with spaces or in lower case still pass
            // the prefix test, and a blank entry is refused before any network call.
            val trimmed = code.trim().uppercase()
            if (trimmed.isBlank()) return CloudSyncResult.Error("Enter the one-time cloud setup or device-link code.")
            return try {
                // The code's prefix alone picks the kind of claim: for example "  wtlink-abc "
                // becomes "WTLINK-ABC" and counts as a device link, while any other code is a
                // one-time setup code.
                val deviceLink = trimmed.startsWith("WTLINK-")
                // The claim and attachClaim share this try, so a failure from the claim call, from
                // the profile probe in attachClaim or from anything else attachClaim throws is
                // returned as an Error.
                val claim = api.claimCode(trimmed, connectionStore.installationFingerprint(), connectionStore.deviceName())
                attachClaim(businessId, claim, deviceLink)
            } catch (error: Exception) {
                // The fallback text is used only when the exception carries no message.
                CloudSyncResult.Error(error.message ?: "Cloud connection failed.")
            }
    }

    /**
     * Stores the device credentials for the local business and runs the first sync. A linked device
     * joins a cloud business that already has a profile, so the cloud copy of the profile wins;
     * a business new to the cloud takes this device's profile.
     */
    internal suspend fun attachClaim(businessId: String, claim: CloudClaim, deviceLink: Boolean): CloudSyncResult {
        // The business row is only checked for existence; the value is not used.
        businessDao.getById(businessId) ?: return CloudSyncResult.Error("The local business was not found on this device.")
        val existing = connectionStore.connection(businessId)
        // A second claim is allowed only for the same cloud business (compared without case) and
        // then overwrites the stored connection; a claim for another cloud business is refused
        // before anything is written.
        if (existing != null && !existing.cloudBusinessId.equals(claim.cloudBusinessId, ignoreCase = true)) {
            return CloudSyncResult.Error("This business is already connected to another EvveTro Cloud business.")
        }
        val connection = claim.toConnection()
        // This choice decides whose profile survives. Marking the profile synced keeps it out of
        // the first push, so the pull brings the cloud copy down; marking it pending makes
        // pendingRecords send this device's profile. The probe uses a connection object that has
        // not been saved yet.
        if (deviceLink || api.businessProfileTarget(connection).exists) {
            syncDao.markBusinessSynced(businessId)
            settingsRepository.markSharedSettingsSynced(businessId)
        } else {
            syncDao.markBusinessPending(businessId)
        }
        // syncNow reads the connection from the store and returns an Error without one, so the
        // save must come before the first sync.
        connectionStore.saveConnection(businessId, connection)
        // Storing the session starts its offline grace from now, through toStored.
        claim.accountSession?.let { connectionStore.storeAccountSession(businessId, it.toStored()) }
        branchAccessRepository.adoptCurrentCloudBranch(businessId)
        // A failed first sync is returned as it is, but the connection stays saved, so the
        // business counts as connected and syncNow has already recorded the failure and the retry
        // backoff.
        return when (val sync = syncNow(businessId)) {
            is CloudSyncResult.Success -> CloudSyncResult.Success("Connected to EvveTro Cloud. ${sync.message}")
            is CloudSyncResult.Error -> sync
        }
    }

    /**
     * attachClaim does not catch the exceptions its cloud calls throw, so this wrapper turns them
     * into an Error. A first-run claim always passes deviceLink = false, so the cloud's profile
     * wins only when the probe finds one there.
     */
    suspend fun attachFirstRunClaim(localBusinessId: String, claim: CloudClaim): CloudSyncResult =
        try {
            attachClaim(localBusinessId, claim, deviceLink = false)
        } catch (error: Exception) {
            CloudSyncResult.Error(error.message ?: "Cloud connection failed.")
        }

    /**
     * Disconnecting needs an existing connection; local rows, record versions and conflicts stay
     * on the device.
     */
    suspend fun disconnect(businessId: String): CloudSyncResult {
        connectionStore.connection(businessId)
            ?: return CloudSyncResult.Error("This business is not connected to EvveTro Cloud.")
        // The session is discarded first because discardPremiumAccountSession needs the
        // connection's base URL for the remote sign-out; if the connection were cleared first,
        // only the local session would be removed.
        discardPremiumAccountSession(businessId)
        connectionStore.clearConnection(businessId)
        return CloudSyncResult.Success("Cloud disconnected. Local POS data remains on this device.")
    }

    // ---- first run ----

    suspend fun registerPremiumBusinessAccount(
        businessName: String,
        businessAdminName: String,
        businessPhone: String,
        businessAddress: String,
        businessEmail: String,
        password: String,
    ): PremiumAccountRegistrationResult = try {
        // Creating the account changes nothing on the device; the response fields are copied into
        // the result, and verification and the device claim are separate later steps.
        val registration = api.registerPremiumBusinessAccount(
            businessName, businessAdminName, businessPhone, businessAddress, businessEmail, password
        )
        PremiumAccountRegistrationResult.Success(
            businessId = registration.businessId,
            businessName = registration.businessName,
            accountEmail = registration.accountEmail,
            verificationRequired = registration.verificationRequired,
            verificationSent = registration.verificationSent,
            message = registration.detail,
        )
    } catch (error: Exception) {
        PremiumAccountRegistrationResult.Error(error.message ?: "Could not create the business account.")
    }

    suspend fun verifyEmailAndCompleteFirstRunClaim(email: String, password: String, code: String): CloudFirstRunClaimResult {
        // A blank code is refused without a network call. A failed confirmation returns at once,
        // so sign-in runs only after the email is confirmed.
        if (code.isBlank()) return CloudFirstRunClaimResult.Error("Enter the code sent to the Business Owner email.")
        try {
            api.confirmPremiumAccountEmailCode(email, code)
        } catch (error: Exception) {
            return CloudFirstRunClaimResult.Error(error.message ?: "Could not verify the Business Owner email.")
        }
        // The sign-in returns a claim but stores nothing; it takes effect only when the caller
        // passes it to attachFirstRunClaim.
        return signInFirstRunPremiumAccount(email, password)
    }

    /**
     * This is the same flow as verifyEmailAndCompleteFirstRunClaim under a second name.
     */
    suspend fun verifyPremiumOwnerEmailAndConnect(email: String, password: String, code: String): CloudFirstRunClaimResult =
        verifyEmailAndCompleteFirstRunClaim(email, password, code)

    /**
     * Signs in to the business account and enrols this installation as a device; the claim carries
     * the account session so the owner stays signed in once the claim is attached.
     */
    suspend fun signInFirstRunPremiumAccount(email: String, password: String): CloudFirstRunClaimResult {
        // Both fields must be non-blank; no trimming happens here.
        if (email.isBlank() || password.isBlank()) {
            return CloudFirstRunClaimResult.Error("Enter the EvveTro business account email and password.")
        }
        return try {
            val session = api.loginPremiumBusinessAccount(email, password)
            // The device is enrolled against the base URL that came back with the session, not
            // against a stored connection, because at first run none exists yet.
            val claim = api.connectPremiumBusinessAccount(
                accessToken = session.accessToken,
                fingerprint = connectionStore.installationFingerprint(),
                deviceName = connectionStore.deviceName(),
                baseUrl = session.baseUrl,
            )
            // The session is copied onto the claim so that attachClaim or
            // stageFirstRunRecoveryConnection can store it with the connection.
            CloudFirstRunClaimResult.Success(claim.copy(accountSession = session))
        } catch (error: Exception) {
            CloudFirstRunClaimResult.Error(error.message ?: "Could not sign in to EvveTro Cloud.")
        }
    }

    /**
     * Checks, before the local administrator is created, that the claim still opens its cloud
     * business and belongs to the account that was verified.
     */
    suspend fun completeFirstRunClaim(claim: CloudClaim, setupForm: SetupForm): CloudFirstRunClaimResult {
        // A claim without an account session skips this check; with one, the account's business
        // and the claim's business must match without regard to case.
        val account = claim.accountSession
        if (account != null && !account.businessId.equals(claim.cloudBusinessId, ignoreCase = true)) {
            return CloudFirstRunClaimResult.Error("The verified account belongs to another cloud business.")
        }
        return try {
            // The status result is thrown away: the call serves only as a probe that the claim's
            // credentials are still accepted, and any exception becomes an Error.
            api.status(claim.toConnection())
            CloudFirstRunClaimResult.Success(claim)
        } catch (error: Exception) {
            CloudFirstRunClaimResult.Error(error.message ?: "EvveTro Cloud did not accept this device claim.")
        }
    }

    /**
     * Before a claimed business is set up here: the same cloud business reuses its local copy, an
     * empty device is ready, and another tenant's data is cleared only when all of it reached the
     * cloud.
     */
    suspend fun prepareTenantReplacement(cloudBusinessId: String): TenantReplacementResult {
        // Only active businesses are searched for one already connected to the same cloud
        // business. A business without a connection yields a null id, and the nullable String
        // equals returns false for it.
        val businesses = businessDao.getActiveBusinesses()
        businesses.firstOrNull {
            connectionStore.connection(it.id)?.cloudBusinessId.equals(cloudBusinessId, ignoreCase = true)
        }?.let { return TenantReplacementResult.SameTenant(it.id) }
        if (businessDao.countBusinesses() == 0) return TenantReplacementResult.Ready
        // A single pending critical write blocks the replacement, and then nothing at all is
        // cleared.
        if (tenantResetDao.pendingCriticalWrites() > 0) {
            return TenantReplacementResult.Blocked(
                "This device holds records that have not reached EvveTro Cloud. Sync or back them up before setting up another business."
            )
        }
        // Each active business loses its connection and stored session here, with no remote
        // sign-out call of the kind discardPremiumAccountSession makes, and then the tenant tables
        // are cleared. For example, a device connected to one cloud business with nothing pending
        // ends up Replaced when a claim for another cloud business arrives.
        businesses.forEach {
            connectionStore.clearConnection(it.id)
            connectionStore.clearAccountSession(it.id)
        }
        tenantResetDao.clearTenantData()
        return TenantReplacementResult.Replaced
    }

    /**
     * Recovery needs the account password, not a setup code, and both fields must be filled.
     */
    suspend fun authorizeFirstRunRecovery(email: String, password: String): FirstRunCloudRecoveryResult {
        if (email.isBlank() || password.isBlank()) {
            return FirstRunCloudRecoveryResult.Error("Enter the EvveTro business account email and password.")
        }
        return try {
            val session = api.loginPremiumBusinessAccount(email, password)
            // Recovery mode is passed to the device claim, and the session is copied onto the
            // claim so that a later stageFirstRunRecoveryConnection can store it.
            val claim = api.connectPremiumBusinessAccount(
                accessToken = session.accessToken,
                fingerprint = connectionStore.installationFingerprint(),
                deviceName = connectionStore.deviceName(),
                baseUrl = session.baseUrl,
                recoveryMode = true,
            ).copy(accountSession = session)
            // The connection is built but not saved: it lives only in the returned authorization,
            // which the backup list and download calls use until a restore stages it.
            val connection = claim.toConnection()
            FirstRunCloudRecoveryResult.Success(
                FirstRunCloudRecoveryAuthorization(claim, connection, api.listBackups(connection))
            )
        } catch (error: Exception) {
            FirstRunCloudRecoveryResult.Error(error.message ?: "Could not open the cloud backups of this account.")
        }
    }

    suspend fun downloadFirstRunRecoveryBackup(
        authorization: FirstRunCloudRecoveryAuthorization,
        backup: CloudBackupInfo,
    ): FirstRunCloudBackupDownloadResult {
            return try {
                // The file name is reduced to letters, digits, dot, underscore and hyphen, with
                // each run of other characters becoming one underscore, and then cut to 160
                // characters. For example "My Shop/backup 1.wtbackup" becomes
                // "My_Shop_backup_1.wtbackup". A blank name falls back to one built from the
                // backup id.
                val safeName = backup.fileName.ifBlank { "NorthwindPOS_${backup.backupId}.wtbackup" }
                    .replace(Regex("[^A-Za-z0-9._-]+"), "_")
                    .take(160)
                // The nanoTime stamp keeps two downloads of the same backup from writing to one
                // cache file.
                val target = File(context.cacheDir, "cloud_restore_${System.nanoTime()}_$safeName")
                val downloaded = api.downloadBackupToFile(
                    authorization.connection,
                    backup.backupId,
                    target
                )
                // The result carries the file and name that the download call reports, which the
                // restore step then uses.
                FirstRunCloudBackupDownloadResult.Success(downloaded.file, downloaded.fileName)
            } catch (error: Exception) {
                FirstRunCloudBackupDownloadResult.Error(error.message ?: "Could not download the selected cloud backup.")
            }
    }

    /**
     * After a first-run restore, keeps the recovery claim as the restored business's connection so
     * its first sync starts once the app runs again.
     */
    fun stageFirstRunRecoveryConnection(businessId: String, claim: CloudClaim) {
        // The connection is saved with the claim's metadata only; cursor and sync timestamps keep
        // their defaults, so the restored business syncs from the start.
        connectionStore.saveConnection(businessId, claim.toConnection())
        claim.accountSession?.let { connectionStore.storeAccountSession(businessId, it.toStored()) }
        // The call returns without syncing: it only posts a request for this business on the kick
        // bus.
        CloudSyncKickBus.request(businessId)
    }

    // ---- business account sign-in ----

    suspend fun loginPremiumAccount(email: String, password: String): CloudAccountLoginResult {
        // Sign-in alone stores nothing; resolveLocalBusinessForAccount is what ties the session to
        // a local business.
        if (email.isBlank() || password.isBlank()) {
            return CloudAccountLoginResult.Error("Enter the business account email and password.")
        }
        return try {
            CloudAccountLoginResult.Success(api.loginPremiumBusinessAccount(email, password))
        } catch (error: Exception) {
            CloudAccountLoginResult.Error(error.message ?: "Could not sign in to EvveTro Cloud.")
        }
    }

    /**
     * The local business connected to the account's cloud business, which keeps the session for
     * owner actions and bounded offline trust; null when none is connected here.
     */
    suspend fun resolveLocalBusinessForAccount(accountSession: PremiumAccountSession): String? {
        // An account with no business id can never match a connection, so it returns null at once.
        if (accountSession.businessId.isBlank()) return null
        // The first active business whose connection points at the account's cloud business wins;
        // businesses without a connection compare as false through the nullable equals.
        val local = businessDao.getActiveBusinesses().firstOrNull {
            connectionStore.connection(it.id)?.cloudBusinessId.equals(accountSession.businessId, ignoreCase = true)
        } ?: return null
        // Storing the session again restarts its offline grace from now.
        connectionStore.storeAccountSession(local.id, accountSession.toStored())
        return local.id
    }

    suspend fun discardPremiumAccountSession(localBusinessId: String) {
        val stored = connectionStore.accountSession(localBusinessId)
        // The local session is cleared before any network call, so it is gone even when the device
        // is offline or the sign-out fails.
        connectionStore.clearAccountSession(localBusinessId)
        val connection = connectionStore.connection(localBusinessId)
        if (stored != null && connection != null) {
            // The remote sign-out needs both the stored token and a base URL. runCatching drops
            // its failure, so a sign-out error never stops the caller.
            runCatching { api.logoutPremiumAccountSession(stored.accessToken, connection.baseUrl) }
        }
    }

    suspend fun requestPremiumAccountPasswordReset(email: String): CloudSyncResult {
        // The only local check is that an "@" is present: for example "owner" is refused while
        // "a@b" goes to the cloud, which makes the real judgement.
        if (!email.contains("@")) return CloudSyncResult.Error("Enter the business account email first.")
        return try {
            val response = api.requestPremiumAccountPasswordReset(email)
            // The cloud's detail text is shown when it is non-blank, and the default sentence
            // otherwise.
            CloudSyncResult.Success(
                response.optString("detail").ifBlank { "Password reset instructions were sent to the account email." }
            )
        } catch (error: Exception) {
            CloudSyncResult.Error(error.message ?: "Could not request a password reset.")
        }
    }

    /**
     * The stored owner session, checked with the cloud and refreshed once when it has expired;
     * null when there is none or it no longer opens this business.
     */
    internal suspend fun accountSessionForOnline(businessId: String, connection: CloudConnection): PremiumAccountSession? {
        // Without a stored session the result is null and no network call is made.
        val stored = connectionStore.accountSession(businessId) ?: return null
        val session = try {
            // The stored tokens are copied onto the returned session, so its tokens are always the
            // ones already on the device.
            api.getPremiumAccountSession(stored.accessToken, connection.baseUrl)
                .copy(accessToken = stored.accessToken, refreshToken = stored.refreshToken)
        } catch (error: CloudApiException) {
            // Only a 401 leads to one refresh with the stored refresh token. Any other status, a
            // refresh that fails, or any other exception gives null, and the stored session is
            // left as it was.
            if (error.statusCode != 401) return null
            runCatching { api.refreshPremiumAccountSession(connection.baseUrl, stored.refreshToken) }.getOrNull() ?: return null
        } catch (error: Exception) {
            return null
        }
        // A session that opens another cloud business is refused and not stored, so an account
        // switched on the server cannot drive this business's owner actions.
        if (!session.businessId.equals(connection.cloudBusinessId, ignoreCase = true)) return null
        // A session that passes is stored again, which moves lastOnlineVerifiedAt and the offline
        // grace forward from now.
        connectionStore.storeAccountSession(businessId, session.toStored())
        return session
    }

    // ---- device and status ----

    suspend fun checkCloud(businessId: String): CloudSyncResult {
        val connection = connectionStore.connection(businessId)
            ?: return CloudSyncResult.Error("Connect this business to EvveTro Cloud first.")
        if (!isNetworkAvailable()) return CloudSyncResult.Error("Internet is required to check EvveTro Cloud.")
        return try {
            val remote = api.status(connection)
            // The branch metadata changes only when the cloud names a non-blank branch that
            // differs from the stored one; a blank remote branch keeps what is stored.
            if (remote.branchId.isNotBlank() && remote.branchId != connection.branchId) {
                connectionStore.setBranchMetadata(businessId, remote.branchId, remote.branchName)
            }
            // The message shows the branch name, or the branch id when the name is blank.
            CloudSyncResult.Success(
                "EvveTro Cloud is reachable: ${remote.recordCount} records, branch ${remote.branchName.ifBlank { remote.branchId }}."
            )
        } catch (error: Exception) {
            CloudSyncResult.Error(error.message ?: "EvveTro Cloud could not be reached.")
        }
    }

    /**
     * There is no network check first, so being offline shows up as the caught exception's
     * message.
     */
    suspend fun renameDevice(businessId: String, name: String): CloudSyncResult {
        val connection = connectionStore.connection(businessId)
            ?: return CloudSyncResult.Error("Connect this business to EvveTro Cloud first.")
        return try {
            // The name the cloud saved, which may differ from the one asked for, is the one stored
            // on this device and shown in the message.
            val saved = api.updateDeviceName(connection, name)
            connectionStore.saveDeviceName(saved)
            CloudSyncResult.Success("Device renamed to $saved.")
        } catch (error: Exception) {
            CloudSyncResult.Error(error.message ?: "Could not rename this device.")
        }
    }

    suspend fun status(businessId: String): CloudSyncStatus {
        val connection = connectionStore.connection(businessId)
        // Pending and conflict counts are read even for a business with no connection, so the
        // snapshot reports them as local-only.
        val pending = pendingCount(businessId)
        val conflicts = syncDao.openConflictCount(businessId)
        val online = isNetworkAvailable()
        // The first matching case wins, so the order sets priority. For example a connected device
        // with 2 open conflicts and no network shows CONFLICT; offline with 3 failures shows
        // OFFLINE; never synced with 5 pending rows shows CONNECTED_NEVER_SYNCED.
        val health = when {
            connection == null -> CloudSyncHealth.LOCAL_ONLY
            conflicts > 0 -> CloudSyncHealth.CONFLICT
            !online -> CloudSyncHealth.OFFLINE
            connection.consecutiveFailures > 0 -> CloudSyncHealth.RETRYING
            connection.lastSyncAt == 0L -> CloudSyncHealth.CONNECTED_NEVER_SYNCED
            pending > 0 -> CloudSyncHealth.PENDING
            else -> CloudSyncHealth.UP_TO_DATE
        }
        // A missing connection fills the snapshot with empty strings, zeros and false, while the
        // device name still comes from the store.
        return CloudSyncStatus(
            connected = connection != null,
            cloudBusinessId = connection?.cloudBusinessId.orEmpty(),
            branchId = connection?.branchId.orEmpty(),
            branchName = connection?.branchName.orEmpty(),
            deviceId = connection?.deviceId.orEmpty(),
            deviceName = connectionStore.deviceName(),
            hardwareDeviceName = "${Build.MANUFACTURER} ${Build.MODEL}".trim(),
            autoSync = connection?.autoSync ?: false,
            lastSyncAt = connection?.lastSyncAt ?: 0L,
            lastAttemptAt = connection?.lastAttemptAt ?: 0L,
            lastError = connection?.lastError.orEmpty(),
            consecutiveFailures = connection?.consecutiveFailures ?: 0,
            nextRetryAt = connection?.nextRetryAt ?: 0L,
            cursor = connection?.cursor ?: 0L,
            pendingCount = pending,
            conflictCount = conflicts,
            networkAvailable = online,
            health = health,
        )
    }

    suspend fun conflicts(businessId: String): List<CloudSyncConflict> =
        syncDao.openConflicts(businessId).map { conflict ->
            val localApply = conflict.reason.startsWith(LOCAL_APPLY_FAILED)
            CloudSyncConflict(
                id = conflict.id,
                entityType = conflict.entityType,
                recordId = conflict.recordId,
                reason = conflict.reason,
                remoteRevision = conflict.remoteRevision,
                canKeepLocal = !localApply && conflict.entityType in CloudSyncContract.MUTABLE_TYPES,
                canUseCloud = true,
                createdAt = conflict.createdAt,
            )
        }

    /**
     * The cloud business, its devices and the licence as the cloud reports it now.
     */
    suspend fun businessAdministration(businessId: String): BusinessAdministrationResult {
        // Both the connection and the network are required before any call is made.
        val connection = connectionStore.connection(businessId)
            ?: return BusinessAdministrationResult.Error("Connect this business to EvveTro Cloud first.")
        if (!isNetworkAvailable()) {
            return BusinessAdministrationResult.Error("Internet is required to refresh the business and subscription status.")
        }
        return try {
            // The two calls run one after the other, and a failure in either returns an Error with
            // nothing partial.
            val business = api.businessAdministration(connection)
            val license = api.verifyLicense(connection)
            // The branch in the snapshot comes from the stored connection, while the business, its
            // devices and the licence come from the cloud.
            BusinessAdministrationResult.Success(
                BusinessAdministrationSnapshot(
                    cloudBusinessId = business.businessId,
                    businessName = business.businessName,
                    ownerName = business.ownerName,
                    phone = business.phone,
                    email = business.email,
                    businessStatus = business.status,
                    branchId = connection.branchId,
                    branchName = connection.branchName,
                    currentDeviceId = business.currentDeviceId,
                    devices = business.devices.map {
                        BusinessDeviceSummary(it.deviceId, it.deviceName, it.status, it.createdAt, it.lastSeenAt)
                    },
                    plan = license.plan,
                    licenseStatus = license.status,
                    licenseExpiresAt = license.expiresAt,
                    licenseVerifiedAt = license.verifiedAt,
                    licensedBusinessStatus = license.businessStatus,
                    licensedDeviceStatus = license.deviceStatus,
                )
            )
        } catch (error: Exception) {
            BusinessAdministrationResult.Error(error.message ?: "Could not load the cloud business.")
        }
    }

    // ---- branches ----

    suspend fun createBusinessBranch(
        businessId: String,
        branchName: String,
        businessOwner: Boolean,
    ): BranchAdministrationActionResult {
            // Checks run in this order: owner flag, connection, network, then a session checked
            // online. The last one may call the cloud and refresh, so the name is checked only
            // after it.
            if (!businessOwner) {
                return BranchAdministrationActionResult.Error("Only the Business Owner can create branches.")
            }
            val connection = connectionStore.connection(businessId)
                ?: return BranchAdministrationActionResult.Error("Connect this business to Northwind Cloud first.")
            if (!isNetworkAvailable()) {
                return BranchAdministrationActionResult.Error("Internet is required to create a branch.")
            }
            val accountSession = accountSessionForOnline(businessId, connection)
                ?: return BranchAdministrationActionResult.Error("Sign in with the Business Owner cloud account before creating a branch.")
            // The name is trimmed before the length test: for example " A " becomes "A", which is
            // 1 character and is refused.
            val name = branchName.trim()
            if (name.length < 2) {
                return BranchAdministrationActionResult.Error("Branch name must contain at least 2 characters.")
            }
            return try {
                val created = api.createAccountBranch(
                    accountSession.accessToken,
                    name,
                    connection.baseUrl
                )
                // A response without a branch object is parsed as an empty object, which has no
                // branch id and so produces the invalid-branch error.
                val branchPayload = created.optJSONObject("branch") ?: JSONObject()
                val managed = parseManagedBranch(branchPayload)
                    ?: return BranchAdministrationActionResult.Error("Northwind Cloud returned an invalid branch.")
                // Only the newly created branch is merged into the local catalog; the rest of the
                // catalog is left as it was.
                branchAccessRepository.applyCloudBranchCatalog(businessId, listOf(managed))
                BranchAdministrationActionResult.Success(managed, "Branch created successfully.")
            } catch (error: Exception) {
                BranchAdministrationActionResult.Error(error.message ?: "Could not create branch.")
            }
    }

    /** A branch object from the account branch calls; null without a branch id. */
    internal fun parseManagedBranch(json: JSONObject): CloudManagedBranch? {
        // The branch id must be present, non-null and non-blank. The name falls back to the id,
        // the status to "active", and the device cap to 3.
        val id = json.nullableString("branch_id") ?: return null
        return CloudManagedBranch(
            id = id,
            name = json.nullableString("branch_name") ?: id,
            status = json.nullableString("status") ?: "active",
            isDefault = json.optBoolean("is_default", false),
            maxDevices = json.optInt("max_devices", 3),
            activeDevices = json.optInt("active_devices", 0),
            historyRecords = json.optInt("history_records", 0),
            assignedUsers = json.optInt("assigned_users", 0),
            orphanedUsers = json.optInt("orphaned_users", 0),
            canDeactivate = json.optBoolean("can_deactivate", false),
        )
    }

    /**
     * Entries that are not objects, or that have no branch id, are dropped without error.
     */
    internal fun parseManagedBranches(array: JSONArray): List<CloudManagedBranch> =
        (0 until array.length()).mapNotNull { index -> array.optJSONObject(index)?.let(::parseManagedBranch) }

    /**
     * A device entry without a device id is dropped. Missing text fields become empty strings, and
     * branch ids go through strings(), so they are trimmed, non-blank and unique.
     */
    internal fun parseManagedDevices(array: JSONArray): List<BranchManagedDevice> =
        (0 until array.length()).mapNotNull { index ->
            val item = array.optJSONObject(index) ?: return@mapNotNull null
            BranchManagedDevice(
                deviceId = item.nullableString("device_id") ?: return@mapNotNull null,
                deviceName = item.optString("device_name"),
                status = item.optString("status"),
                primaryBranchId = item.optString("primary_branch_id"),
                branchIds = item.optJSONArray("branch_ids").strings(),
                lastSeenAt = item.optString("last_seen_at"),
            )
        }

    /**
     * A user entry without a user id is dropped; its branch ids are cleaned like those of devices.
     */
    internal fun parseManagedUsers(array: JSONArray): List<BranchManagedUser> =
        (0 until array.length()).mapNotNull { index ->
            val item = array.optJSONObject(index) ?: return@mapNotNull null
            BranchManagedUser(
                userRecordId = item.nullableString("user_id") ?: return@mapNotNull null,
                username = item.optString("username"),
                role = item.optString("role"),
                branchIds = item.optJSONArray("branch_ids").strings(),
            )
        }

    suspend fun assignBusinessDeviceBranches(
        businessId: String,
        deviceId: String,
        branchIds: Set<String>,
        primaryBranchId: String,
        businessOwner: Boolean,
    ): BranchDeviceAssignmentResult {
        // The owner flag, connection, network and online session are checked before the branch
        // lists are examined.
        if (!businessOwner) return BranchDeviceAssignmentResult.Error("Only the Business Owner can reassign branch devices.")
        val connection = connectionStore.connection(businessId)
            ?: return BranchDeviceAssignmentResult.Error("Connect this business to EvveTro Cloud first.")
        if (!isNetworkAvailable()) return BranchDeviceAssignmentResult.Error("Internet is required to reassign a device.")
        val session = accountSessionForOnline(businessId, connection)
            ?: return BranchDeviceAssignmentResult.Error("Sign in with the Business Owner cloud account before reassigning devices.")
        // Branch ids are trimmed, blanks dropped and duplicates merged. For example {" b1", "b2 ",
        // ""} with primary "b1 " becomes {b1, b2} with primary b1 and passes both checks.
        val selected = branchIds.map { it.trim() }.filter { it.isNotBlank() }.toSet()
        val primary = primaryBranchId.trim()
        if (selected.isEmpty()) return BranchDeviceAssignmentResult.Error("A device must keep at least one active branch.")
        if (primary !in selected) return BranchDeviceAssignmentResult.Error("The primary branch must also be selected for device access.")
        return try {
            // The local copy of the device's branches is replaced only after the cloud accepts the
            // change, so a refused call leaves both sides unchanged.
            api.assignAccountDeviceBranches(
                session.accessToken, deviceId, selected, primary, connection.baseUrl
            )
            branchAccessRepository.replaceDeviceBranches(businessId, deviceId, selected, primary)
            BranchDeviceAssignmentResult.Success("Device branch access updated successfully.")
        } catch (error: Exception) {
            BranchDeviceAssignmentResult.Error(error.message ?: "Could not update device branch access.")
        }
    }

    suspend fun branchAdministration(
        businessOwner: Boolean,
        businessId: String
    ): BranchAdministrationResult {
        // A stored session is required even offline: it supplies the account email for the offline
        // check and shows that the owner signed in on this device.
        if (!businessOwner) return BranchAdministrationResult.Error("Only the Business Owner can manage business branches.")
        val connection = connectionStore.connection(businessId)
            ?: return BranchAdministrationResult.Error("Connect this business to EvveTro Cloud first.")
        val trustedSession = connectionStore.accountSession(businessId)
            ?: return BranchAdministrationResult.Error("Sign in with the Business Owner cloud account to manage branches.")
        if (!isNetworkAvailable()) {
            // Offline, the local catalog is shown without devices or users. The offline account
            // check only decides the trusted flag and the message, never whether the catalog is
            // shown.
            val localCatalog = branchAccessRepository.allBranches(businessId).map {
                CloudManagedBranch(
                    id = it.id,
                    name = it.name,
                    status = it.status,
                    isDefault = it.isDefault
                )
            }
            val offlineTrusted = connectionStore.offlineAccountTrust(
                businessId,
                trustedSession.accountEmail
            ) != null
            return BranchAdministrationResult.Success(
                BranchAdministrationSnapshot(
                    branches = localCatalog,
                    trusted = offlineTrusted,
                    cloudSynchronized = false,
                    message = if (offlineTrusted) {
                        "Offline: showing the local branch catalog."
                    } else {
                        "Offline Business Owner trust has expired; showing the local branch catalog read-only."
                    }
                )
            )
        }
        // Online, the stored session must also pass the cloud check; if it fails the result is an
        // Error, with no fall back to the local catalog.
        val session = accountSessionForOnline(businessId, connection)
            ?: return BranchAdministrationResult.Error("Sign in with the Business Owner cloud account to manage branches.")
        return try {
            val payload = api.listAccountBranches(session.accessToken, connection.baseUrl)
            // Missing arrays are read as empty ones, so a sparse response gives empty lists
            // instead of an error.
            val cloudBranches = parseManagedBranches(payload.optJSONArray("branches") ?: JSONArray())
            val cloudDevices = parseManagedDevices(payload.optJSONArray("devices") ?: JSONArray())
            val cloudUsers = parseManagedUsers(payload.optJSONArray("users") ?: JSONArray())
            val rules = payload.optJSONObject("rules") ?: JSONObject()
            // The local branch catalog is updated from the full cloud list before the snapshot is
            // built.
            branchAccessRepository.applyCloudBranchCatalog(businessId, cloudBranches)
            BranchAdministrationResult.Success(
                BranchAdministrationSnapshot(
                    branches = cloudBranches,
                    trusted = true,
                    cloudSynchronized = true,
                    message = "Branch catalog and access roster synchronized with EvveTro Cloud.",
                    devices = cloudDevices,
                    users = cloudUsers,
                    policyMaxBranches = rules.optInt("max_branches", 5).coerceAtLeast(1),
                    policyDevicesPerBranch = rules.optInt("default_devices_per_branch", 3).coerceAtLeast(1)
                )
            )
        } catch (error: Exception) {
            // A failure after the online session check shows the local catalog, still flagged as
            // trusted because the session has just been checked, with the error text as the
            // message.
            val localCatalog = branchAccessRepository.allBranches(businessId).map {
                CloudManagedBranch(
                    id = it.id,
                    name = it.name,
                    status = it.status,
                    isDefault = it.isDefault
                )
            }
            BranchAdministrationResult.Success(
                BranchAdministrationSnapshot(
                    branches = localCatalog,
                    trusted = true,
                    cloudSynchronized = false,
                    message = error.message ?: "Cloud refresh failed; showing the local branch catalog."
                )
            )
        }
    }

    suspend fun updateBusinessBranch(
        businessId: String,
        branchId: String,
        branchName: String? = null,
        status: String? = null,
        isBusinessOwner: Boolean,
    ): BranchAdministrationActionResult {
        // The same checks guard this as branch creation: owner flag, connection, network, then an
        // online-checked session.
        if (!isBusinessOwner) {
            return BranchAdministrationActionResult.Error(
                "Only the Business Owner can change branch settings."
            )
        }

        val connection = connectionStore.connection(businessId)
            ?: return BranchAdministrationActionResult.Error(
                "Connect this business to EvveTro Cloud first."
            )

        if (!isNetworkAvailable()) {
            return BranchAdministrationActionResult.Error(
                "Internet is required to update a branch."
            )
        }

        val session = accountSessionForOnline(businessId, connection)
            ?: return BranchAdministrationActionResult.Error(
                "Sign in with the Business Owner cloud account before changing branch lifecycle settings."
            )

        return try {
            // branchName and status are passed through as they are, nulls included, with no
            // trimming or validation here.
            val response = api.updateAccountBranch(
                accessToken = session.accessToken,
                branchId = branchId,
                branchName = branchName,
                status = status,
                baseUrlOverride = connection.baseUrl
            )

            // A missing branch object becomes an empty one, which fails parsing and returns the
            // invalid-branch error.
            val rawBranch = response.optJSONObject("branch")
            val remoteBranch = parseManagedBranch(rawBranch ?: JSONObject())
                ?: return BranchAdministrationActionResult.Error(
                    "EvveTro Cloud returned an invalid branch."
                )

            // Only the returned branch is merged into the local catalog.
            branchAccessRepository.applyCloudBranchCatalog(
                businessId = businessId,
                branches = listOf(remoteBranch)
            )

            BranchAdministrationActionResult.Success(
                branch = remoteBranch,
                message = "Branch updated successfully."
            )
        } catch (error: Exception) {
            BranchAdministrationActionResult.Error(
                error.message ?: "Could not update branch."
            )
        }
    }

    suspend fun resolveTrustedOfflineBusinessForAccount(
        email: String
    ): TrustedOfflineAccountResult {
        // The email is trimmed and lower-cased because toStored stores account emails in lower
        // case, so the lookup matches whatever case was typed.
        val normalizedEmail = email.trim().lowercase()
        if (normalizedEmail.isBlank()) {
        return TrustedOfflineAccountResult.Error(
        "Enter your verified business account email first."
    )
    }

        // The first active business with a valid trusted session wins.
        for (entity in businessDao.getActiveBusinesses()) {
            // No network is used: the answer comes only from the offline trust kept in the store
            // for each business.
            val session =
                connectionStore.offlineAccountTrust(
                    businessId = entity.id,
                    accountEmail = normalizedEmail
                ) ?: continue

            // A business with offline trust but no connection is skipped.
            val connection =
                connectionStore.connection(entity.id)
                    ?: continue

            // A trust entry with a blank business id matches any connection; a non-blank one must
            // name the connection's cloud business, compared without case.
            if (
                session.businessId.isNotBlank() &&
                !connection.cloudBusinessId.equals(
                    session.businessId,
                    ignoreCase = true
                )
            ) {
                continue
            }

            // The stored email is returned instead of the typed one, along with the offline grace
            // deadline and the last online check.
            return TrustedOfflineAccountResult.Success(
                localBusinessId = entity.id,
                accountEmail = session.accountEmail,
                offlineGraceExpiresAt =
                session.offlineGraceExpiresAt,
                lastOnlineVerifiedAt =
                session.lastOnlineVerifiedAt
            )
        }

        return TrustedOfflineAccountResult.Error(
            "Trusted owner/admin offline access is unavailable or expired on this device. " +
                "Connect to the internet and sign in once to renew trust."
        )
    }

    suspend fun claimFirstRunLink(code: String)
    : CloudFirstRunClaimResult {
        // Unlike connect, this accepts only device-link codes, and it claims the code without
        // attaching it to any local business.
        val normalizedCode = code.trim().uppercase()
        if (!normalizedCode.startsWith("WTLINK-")) {
            return CloudFirstRunClaimResult.Error(
                "Use a WTLINK code created from the EvveTro online Admin."
            )
        }
        return try {
            CloudFirstRunClaimResult.Success(
                api.claimCode(
                    code = normalizedCode,
                    deviceFingerprint = connectionStore.installationFingerprint(),
                    deviceName = connectionStore.deviceName()
                )
            )
        } catch (error: Exception) {
            CloudFirstRunClaimResult.Error(
                error.message ?: "Could not claim this cloud business."
            )
        }
    }

    // ---- sync ----

    /**
     * Sends this business's pending rows, pulls the cloud's changes from the stored cursor, then
     * anchors pending receipt checkpoints. A failure counts towards the retry backoff.
     */
    suspend fun syncNow(businessId: String): CloudSyncResult = syncMutex.withLock {
        // The connection is read inside the lock, so the sync works from the cursor and settings
        // as they stand once any earlier sync has finished.
        val connection = connectionStore.connection(businessId)
            ?: return@withLock CloudSyncResult.Error("Connect this business to EvveTro Cloud first.")
        if (!isNetworkAvailable()) return@withLock CloudSyncResult.Error("Internet is required to sync with EvveTro Cloud.")
        val startedAt = System.currentTimeMillis()
        // The attempt is recorded before any work, so status shows it even when the sync fails or
        // is cancelled.
        connectionStore.updateConnection(businessId) { it.copy(lastAttemptAt = startedAt) }
        // Pushing first lets the cloud judge local edits against their base revisions before
        // pulled rows are written over them. java.util.concurrent.CancellationException is the
        // type that coroutine cancellation uses on the JVM, so the catch below that rethrows it
        // sees real cancellations.
        try {
            val sent = pushPending(businessId, connection)
            val received = pullChanges(businessId, connection)
            // Receipt anchors run only after push and pull succeed, and their failure does not
            // fail the sync; it is only added to the message.
            val trust = receiptSecurityRepository.syncPendingAnchors(businessId)
            val conflicts = syncDao.openConflictCount(businessId)
            val message = buildString {
                append("Cloud sync complete: $sent sent, $received received.")
                if (conflicts > 0) append(" $conflicts conflict(s) need review.")
                if (!trust.success) append(" Receipt trust: ${trust.message}")
            }
            val finishedAt = System.currentTimeMillis()
            // Success clears the error, the failure count and the backoff, and sets the next poll
            // to the healthy interval after finishing.
            connectionStore.updateConnection(businessId) {
                it.copy(
                    lastSyncAt = finishedAt,
                    lastError = "",
                    consecutiveFailures = 0,
                    nextRetryAt = 0L,
                    nextAutoSyncAt = finishedAt + CloudSyncPolicy.HEALTHY_POLL_MS,
                    lastSuccessMessage = message,
                )
            }
            CloudSyncResult.Success(message)
        } catch (cancelled: CancellationException) {
            // A cancelled sync (signing out, say) is not a failed one: no error, no backoff.
            throw cancelled
        } catch (error: Exception) {
            val message = error.message ?: "Cloud sync failed."
            // A failure adds one to the count and sets the retry time from the policy's delay for
            // that count, for example retryDelayMs(3) after the third failure in a row. lastSyncAt
            // and the cursor already stored by pullChanges are kept.
            connectionStore.updateConnection(businessId) {
                val failures = it.consecutiveFailures + 1
                it.copy(
                    lastError = message,
                    consecutiveFailures = failures,
                    nextRetryAt = System.currentTimeMillis() + CloudSyncPolicy.retryDelayMs(failures),
                )
            }
            CloudSyncResult.Error(message)
        }
    }

    /**
     * Syncs when auto-sync is on, no backoff is running and either local rows wait or the poll
     * interval has passed; null when nothing was due.
     */
    suspend fun autoSyncIfEnabled(businessId: String): CloudSyncResult? {
        // Without a connection nothing is due, and null is returned.
        val connection = connectionStore.connection(businessId) ?: return null
        val now = System.currentTimeMillis()
        // Auto-sync off, a sync already running, an unfinished backoff or no network each give
        // null without touching the connection.
        if (!connection.autoSync || syncMutex.isLocked || now < connection.nextRetryAt || !isNetworkAvailable()) return null
        // Before the poll time only waiting local rows start a sync: for example, with the next
        // poll 3 minutes away, 0 pending rows give null and 1 pending row syncs now. The count
        // includes rows held back by open conflicts.
        if (now < connection.nextAutoSyncAt && pendingCount(businessId) == 0) return null
        return syncNow(businessId)
    }

    suspend fun resolveWithCloud(businessId: String, conflictId: String): CloudSyncResult {
        val conflict = openConflict(businessId, conflictId)
            ?: return CloudSyncResult.Error("This conflict is no longer open.")
        // The cloud copy is rebuilt from the conflict row, and an empty stored payload is applied
        // as a deletion.
        val change = conflict.remoteChange()
        return try {
            // If the apply throws, the conflict stays open and no new conflict is added, so the
            // user can try again.
            applyRemote(businessId, change)
            val now = System.currentTimeMillis()
            // The record's version is set to the cloud revision that was in conflict, so later
            // pushes of this record start from that revision.
            syncDao.upsertVersion(SyncRecordVersionEntity(conflict.entityType, conflict.recordId, conflict.remoteRevision, updatedAt = now))
            syncDao.resolveConflict(conflict.id, now)
            CloudSyncResult.Success("The cloud copy was applied on this device.")
        } catch (error: Exception) {
            CloudSyncResult.Error(error.message ?: "Could not apply the cloud copy.")
        }
    }

    /**
     * Keeps this device's copy of a changeable record: it is sent again on top of the cloud
     * revision that was in conflict.
     */
    suspend fun resolveKeepLocal(businessId: String, conflictId: String): CloudSyncResult {
        val conflict = openConflict(businessId, conflictId)
            ?: return CloudSyncResult.Error("This conflict is no longer open.")
        // The same two rules that set canKeepLocal in conflicts() are checked again here, so a
        // caller cannot keep a local copy that the list would not offer.
        if (conflict.reason.startsWith(LOCAL_APPLY_FAILED) || conflict.entityType !in CloudSyncContract.MUTABLE_TYPES) {
            return CloudSyncResult.Error("EvveTro Cloud keeps its copy of this record; use the cloud copy instead.")
        }
        val now = System.currentTimeMillis()
        // The local row is still pending because the refused push never called its markSynced.
        // Once its version is set to the cloud revision and the conflict is closed, the next push
        // sends it with that base revision.
        syncDao.upsertVersion(SyncRecordVersionEntity(conflict.entityType, conflict.recordId, conflict.remoteRevision, updatedAt = now))
        syncDao.resolveConflict(conflict.id, now)
        // The resolution is saved before the sync, so a failed sync leaves the local copy kept and
        // waiting to be sent.
        return when (val sync = syncNow(businessId)) {
            is CloudSyncResult.Success -> CloudSyncResult.Success("This device's copy was kept. ${sync.message}")
            is CloudSyncResult.Error -> CloudSyncResult.Error("This device's copy was kept but not sent yet: ${sync.message}")
        }
    }

    /**
     * Applies again the cloud changes this device failed to apply, parents first; one that fails
     * again is kept as a new open failure.
     */
    suspend fun retryLocalApplyConflicts(businessId: String): CloudSyncResult {
        // Only local-apply failures among the first 500 open conflicts the DAO returns are retried
        // in one call; the rest wait for the next call.
        val failures = syncDao.openConflicts(businessId, 500).filter { it.reason.startsWith(LOCAL_APPLY_FAILED) }
        if (failures.isEmpty()) return CloudSyncResult.Success("No cloud changes are waiting to be applied again.")
        // The failures are marked as retrying first, so the per-record resolve and supersede calls
        // below act on exactly this set.
        syncDao.markLocalApplyFailuresRetrying(businessId)
        var applied = 0
        val changes = failures.map { it.remoteChange() }
        // Parents go first so that a child retried in the same call finds its parent already
        // applied.
        for (change in changes.sortedWith(compareBy { applyPriority(it.entityType) })) {
            val now = System.currentTimeMillis()
            try {
                applyRemote(businessId, change)
                syncDao.upsertVersion(SyncRecordVersionEntity(change.entityType, change.recordId, change.revision, updatedAt = now))
                syncDao.resolveRetryingConflictsForRecord(businessId, change.entityType, change.recordId, now)
                applied++
            } catch (error: Exception) {
                // A failure that repeats closes the old conflicts for that record and adds a new
                // open one with the new error, so at most the newest error stays open for that
                // record.
                syncDao.supersedeRetryingConflictsForRecord(businessId, change.entityType, change.recordId, now)
                recordLocalApplyFailure(businessId, change, error)
            }
        }
        // Each stored failure counts on its own: for example 5 retried with 3 applied reports 3
        // applied and 2 still failing.
        val left = changes.size - applied
        return if (left == 0) {
            CloudSyncResult.Success("$applied cloud change(s) applied.")
        } else {
            CloudSyncResult.Error("$applied cloud change(s) applied; $left still fail.")
        }
    }

    /** The cloud side of a stored conflict as an incoming change; an empty payload is a deletion. */
    private fun SyncConflictEntity.remoteChange(): CloudIncomingChange {
        val remote = JSONObject(remotePayloadJson)
        // The sequence number, hash and source device are zeros and empty strings, since this
        // change is applied directly and never goes through applyIncoming's own-device test.
        return CloudIncomingChange(0L, entityType, recordId, remoteRevision, 0L, "", remote, remote.length() == 0, "")
    }

    /**
     * A conflict of another business, or one that is no longer OPEN, gives null.
     */
    private suspend fun openConflict(businessId: String, conflictId: String): SyncConflictEntity? =
        syncDao.conflictById(conflictId)?.takeIf { it.businessId == businessId && it.status == "OPEN" }

    /**
     * markSynced clears the pending flag of the source row, and pushPending calls it only after
     * the cloud accepts the change.
     */
    private class PendingRecord(val change: CloudOutgoingChange, val markSynced: suspend () -> Unit)

    /**
     * One batch of pending rows of every table, parents first. A record with an open conflict
     * waits for its resolution; a branch id goes with the record only when the cloud knows it.
     */
    private suspend fun pendingRecords(businessId: String): List<PendingRecord> {
        /**
         * Only branches already synced count, so a record in a branch created offline is sent
         * without a branch id until that branch reaches the cloud.
         */
        val cloudBranchIds = branchAccessRepository.allBranches(businessId)
            .filter { it.syncState == "SYNCED" }.map { it.id }.toSet()
        val records = mutableListOf<PendingRecord>()
        suspend fun add(type: String, recordId: String, payload: JSONObject, branchId: String?, markSynced: suspend () -> Unit) {
            // A record with an open conflict is left out of every push until the conflict is
            // settled.
            if (syncDao.openConflictForRecord(businessId, type, recordId) > 0) return
            branchId?.takeIf { it in cloudBranchIds }?.let { payload.put("branchId", it) }
            // A record the device has never seen from the cloud is sent with base revision 0.
            val baseRevision = syncDao.getVersion(type, recordId)?.remoteRevision ?: 0L
            // The timestamp is updatedAt, else createdAt, else now.
            val updatedAt = payload.optLong("updatedAt", payload.optLong("createdAt", System.currentTimeMillis()))
            records += PendingRecord(CloudOutgoingChange(type, recordId, baseRevision, updatedAt, payload), markSynced)
        }
        /**
         * The profile is sent when the business row is pending, or when only the shared settings
         * are; sending it clears both flags.
         */
        val business = syncDao.pendingBusiness(businessId)
            ?: businessDao.getById(businessId)?.takeIf { settingsRepository.hasPendingSharedSettings(businessId) }
        business?.let {
            val payload = settingsRepository.decorateBusinessCloudPayload(businessId, CloudRecordCodec.business(it))
            add(CloudSyncContract.TYPE_BUSINESS, CloudSyncContract.BUSINESS_PROFILE_ID, payload, null) {
                syncDao.markBusinessSynced(businessId)
                settingsRepository.markSharedSettingsSynced(businessId)
            }
        }
        syncDao.pendingUsers(businessId, PUSH_BATCH).forEach { user ->
            val recordId = user.cloudRecordId?.takeIf { it.isNotBlank() } ?: user.id
            // Only granted permissions are sent, as a set of keys.
            val permissions = syncDao.syncUserPermissions(user.id).filter { it.allowed }.map { it.permissionKey }.toSet()
            val payload = CloudRecordCodec.userAccess(user, permissions, branchAccessRepository.userBranchIds(user.id))
            add(CloudSyncContract.TYPE_USER_ACCESS, recordId, payload, null) { syncDao.markUserSynced(recordId) }
        }
        /**
         * Each table gives at most PUSH_BATCH rows per round, so one round holds up to 100 rows
         * from each table plus the profile.
         */
        syncDao.pendingProducts(businessId, PUSH_BATCH).forEach {
            add(CloudSyncContract.TYPE_PRODUCT, it.id, CloudRecordCodec.product(it), null) { syncDao.markProductSynced(it.id) }
        }
        syncDao.pendingCustomers(businessId, PUSH_BATCH).forEach {
            // Tables that carry a branch pass it, and it is attached only if the cloud knows that
            // branch.
            add(CloudSyncContract.TYPE_CUSTOMER, it.id, CloudRecordCodec.customer(it), it.branchId) { syncDao.markCustomerSynced(it.id) }
        }
        syncDao.pendingSuppliers(businessId, PUSH_BATCH).forEach {
            add(CloudSyncContract.TYPE_SUPPLIER, it.id, CloudRecordCodec.supplier(it), it.branchId) { syncDao.markSupplierSynced(it.id) }
        }
        syncDao.pendingExpenseCategories(businessId, PUSH_BATCH).forEach {
            add(CloudSyncContract.TYPE_EXPENSE_CATEGORY, it.id, CloudRecordCodec.expenseCategory(it), null) { syncDao.markExpenseCategorySynced(it.id) }
        }
        syncDao.pendingExpenses(businessId, PUSH_BATCH).forEach {
            add(CloudSyncContract.TYPE_EXPENSE, it.id, CloudRecordCodec.expense(it), it.branchId) { syncDao.markExpenseSynced(it.id) }
        }
        syncDao.pendingStockBatches(businessId, PUSH_BATCH).forEach {
            add(CloudSyncContract.TYPE_STOCK_BATCH, it.id, CloudRecordCodec.stockBatch(it), it.branchId) { syncDao.markStockBatchSynced(it.id) }
        }
        syncDao.pendingStockTransfers(businessId, PUSH_BATCH).forEach {
            add(CloudSyncContract.TYPE_STOCK_TRANSFER, it.id, CloudRecordCodec.stockTransfer(it), null) { syncDao.markStockTransferSynced(it.id) }
        }
        syncDao.pendingStockTransferItems(businessId, PUSH_BATCH).forEach {
            add(CloudSyncContract.TYPE_STOCK_TRANSFER_ITEM, it.id, CloudRecordCodec.stockTransferItem(it), null) { syncDao.markStockTransferItemSynced(it.id) }
        }
        syncDao.pendingStockTransferEvents(businessId, PUSH_BATCH).forEach {
            add(CloudSyncContract.TYPE_STOCK_TRANSFER_EVENT, it.id, CloudRecordCodec.stockTransferEvent(it), null) { syncDao.markStockTransferEventSynced(it.id) }
        }
        syncDao.pendingSales(businessId, PUSH_BATCH).forEach {
            add(CloudSyncContract.TYPE_SALE, it.id, CloudRecordCodec.sale(it), it.branchId) { syncDao.markSaleSynced(it.id) }
        }
        syncDao.pendingSaleItems(businessId, PUSH_BATCH).forEach {
            add(CloudSyncContract.TYPE_SALE_ITEM, it.id, CloudRecordCodec.saleItem(it), null) { syncDao.markSaleItemSynced(it.id) }
        }
        syncDao.pendingSalePayments(businessId, PUSH_BATCH).forEach {
            add(CloudSyncContract.TYPE_SALE_PAYMENT, it.id, CloudRecordCodec.salePayment(it), null) { syncDao.markSalePaymentSynced(it.id) }
        }
        syncDao.pendingSaleBatchAllocations(businessId, PUSH_BATCH).forEach {
            add(CloudSyncContract.TYPE_SALE_BATCH_ALLOCATION, it.id, CloudRecordCodec.saleBatchAllocation(it), null) { syncDao.markSaleBatchAllocationSynced(it.id) }
        }
        syncDao.pendingSaleReturns(businessId, PUSH_BATCH).forEach {
            // A return is sent with its settlements folded into its payload.
            val payload = CloudRecordCodec.saleReturn(it, syncDao.returnSettlements(it.id))
            add(CloudSyncContract.TYPE_SALE_RETURN, it.id, payload, it.branchId) { syncDao.markSaleReturnSynced(it.id) }
        }
        syncDao.pendingSaleReturnItems(businessId, PUSH_BATCH).forEach {
            add(CloudSyncContract.TYPE_SALE_RETURN_ITEM, it.id, CloudRecordCodec.saleReturnItem(it), null) { syncDao.markSaleReturnItemSynced(it.id) }
        }
        syncDao.pendingReturnBatchAllocations(businessId, PUSH_BATCH).forEach {
            add(CloudSyncContract.TYPE_RETURN_BATCH_ALLOCATION, it.id, CloudRecordCodec.returnBatchAllocation(it), null) { syncDao.markReturnBatchAllocationSynced(it.id) }
        }
        syncDao.pendingPurchases(businessId, PUSH_BATCH).forEach {
            add(CloudSyncContract.TYPE_PURCHASE, it.id, CloudRecordCodec.purchase(it), it.branchId) { syncDao.markPurchaseSynced(it.id) }
        }
        syncDao.pendingPurchaseItems(businessId, PUSH_BATCH).forEach {
            add(CloudSyncContract.TYPE_PURCHASE_ITEM, it.id, CloudRecordCodec.purchaseItem(it), null) { syncDao.markPurchaseItemSynced(it.id) }
        }
        syncDao.pendingCustomerLedger(businessId, PUSH_BATCH).forEach {
            add(CloudSyncContract.TYPE_CUSTOMER_LEDGER, it.id, CloudRecordCodec.customerLedger(it), it.branchId) { syncDao.markCustomerLedgerSynced(it.id) }
        }
        syncDao.pendingSupplierLedger(businessId, PUSH_BATCH).forEach {
            add(CloudSyncContract.TYPE_SUPPLIER_LEDGER, it.id, CloudRecordCodec.supplierLedger(it), it.branchId) { syncDao.markSupplierLedgerSynced(it.id) }
        }
        syncDao.pendingInventoryMovements(businessId, PUSH_BATCH).forEach {
            add(CloudSyncContract.TYPE_MOVEMENT, it.id, CloudRecordCodec.movement(it), it.branchId) { syncDao.markInventoryMovementSynced(it.id) }
        }
        syncDao.pendingAuditLogs(businessId, PUSH_BATCH).forEach {
            add(CloudSyncContract.TYPE_AUDIT_LOG, it.id, CloudRecordCodec.auditLog(it), null) { syncDao.markAuditLogSynced(it.id) }
        }
        /**
         * sortedBy keeps the DAO order within each type, so only the order between types changes.
         */
        return records.sortedBy { applyPriority(it.change.entityType) }
    }

    /**
     * Every table's full pending count is summed, not the capped batch, plus 1 while the profile
     * or shared settings wait; status and autoSyncIfEnabled use this figure.
     */
    private suspend fun pendingCount(businessId: String): Int = listOf(
        syncDao.pendingUserCount(businessId), syncDao.pendingProductCount(businessId),
        syncDao.pendingCustomerCount(businessId), syncDao.pendingSupplierCount(businessId),
        syncDao.pendingExpenseCategoryCount(businessId), syncDao.pendingExpenseCount(businessId),
        syncDao.pendingStockBatchCount(businessId), syncDao.pendingStockTransferCount(businessId),
        syncDao.pendingStockTransferItemCount(businessId), syncDao.pendingStockTransferEventCount(businessId),
        syncDao.pendingSaleCount(businessId), syncDao.pendingSaleItemCount(businessId),
        syncDao.pendingSalePaymentCount(businessId), syncDao.pendingSaleBatchAllocationCount(businessId),
        syncDao.pendingSaleReturnCount(businessId), syncDao.pendingSaleReturnItemCount(businessId),
        syncDao.pendingReturnBatchAllocationCount(businessId), syncDao.pendingPurchaseCount(businessId),
        syncDao.pendingPurchaseItemCount(businessId), syncDao.pendingCustomerLedgerCount(businessId),
        syncDao.pendingSupplierLedgerCount(businessId), syncDao.pendingInventoryMovementCount(businessId),
        syncDao.pendingAuditLogCount(businessId),
    ).sum() + if (syncDao.pendingBusiness(businessId) != null || settingsRepository.hasPendingSharedSettings(businessId)) 1 else 0

    /**
     * Pushes pending rows in rounds until none is left or a round is refused entirely. Accepted
     * rows are marked synced with their cloud revision; refused ones are kept as conflicts.
     */
    private suspend fun pushPending(businessId: String, connection: CloudConnection): Int {
        var sent = 0
        // repeat is inline, so each return below leaves pushPending itself, not just the current
        // round.
        repeat(MAX_PUSH_ROUNDS) {
            // Each round reads the pending rows again: accepted rows are gone and conflicted rows
            // are held back, so the next round sends only what is still waiting.
            val pending = pendingRecords(businessId)
            if (pending.isEmpty()) return sent
            var accepted = 0
            for (chunk in pending.chunked(PUSH_CHUNK)) {
                // A failure partway through propagates to syncNow, and rows marked synced from
                // earlier chunks stay marked.
                val response = api.push(chunk.map { it.change }, connection)
                val byKey = chunk.associateBy { it.change.entityType to it.change.recordId }
                val now = System.currentTimeMillis()
                // Accepted items that match no record sent in this chunk are ignored and not
                // counted.
                response.accepted.forEach { item ->
                    val record = byKey[item.entityType to item.recordId] ?: return@forEach
                    record.markSynced()
                    syncDao.upsertVersion(SyncRecordVersionEntity(item.entityType, item.recordId, item.revision, updatedAt = now))
                    accepted++
                }
                response.conflicts.forEach { conflict ->
                    syncDao.insertConflict(
                        SyncConflictEntity(
                            id = UUID.randomUUID().toString(),
                            businessId = businessId,
                            entityType = conflict.entityType,
                            recordId = conflict.recordId,
                            reason = conflict.reason,
                            localPayloadJson = byKey[conflict.entityType to conflict.recordId]?.change?.payload?.toString() ?: "{}",
                            remotePayloadJson = if (conflict.serverDeleted) "{}" else conflict.serverPayload.toString(),
                            remoteRevision = conflict.serverRevision,
                            createdAt = now,
                        )
                    )
                }
            }
            sent += accepted
            // A round in which nothing was accepted stops the loop, so rows the cloud neither
            // accepts nor refuses are not resent up to 20 times. For example 300 rows sent as
            // chunks of 250 and 50, with 298 accepted and 2 refused, leave the next round with
            // nothing to send, and 298 is returned.
            if (accepted == 0) return sent
        }
        return sent
    }

    /**
     * Pulls every page after the stored cursor. Each page is checked before it is applied, its
     * changes go parents first, and the cursor is stored once the page is applied.
     */
    private suspend fun pullChanges(businessId: String, connection: CloudConnection): Int {
        // The cursor comes from the connection read when the sync began and moves forward page by
        // page.
        var cursor = connection.cursor
        var applied = 0
        for (page in 0 until MAX_PULL_PAGES) {
            // Each call asks for up to 250 changes, over at most 40 pages per sync; because the
            // cursor is stored after every page, a later sync goes on from the last page applied.
            val response = api.pull(cursor, PULL_LIMIT, connection)
            CloudSyncPolicy.validatePullPage(cursor, response.nextCursor, response.hasMore, page, MAX_PULL_PAGES)
            // Within a page, parents go first, and changes of the same type keep the cloud's
            // sequence order.
            val ordered = response.changes.sortedWith(
                compareBy<CloudIncomingChange> { applyPriority(it.entityType) }.thenBy { it.changeSeq }
            )
            for (change in ordered) {
                if (applyIncoming(businessId, connection, change)) applied++
            }
            cursor = response.nextCursor
            // The cursor is stored once the page has been applied, even when some of its changes
            // became local-apply failures, because those are kept as conflicts to retry.
            connectionStore.updateConnection(businessId) { it.copy(cursor = cursor) }
            if (!response.hasMore) break
        }
        return applied
    }

    /**
     * This device's own changes come back only to record their revision. A record waiting on an
     * open conflict is left for the resolution; a change that fails to apply is kept as a
     * local-apply failure to retry.
     */
    private suspend fun applyIncoming(businessId: String, connection: CloudConnection, change: CloudIncomingChange): Boolean {
        val version = SyncRecordVersionEntity(
            change.entityType, change.recordId, change.revision, change.payloadHash, System.currentTimeMillis()
        )
        // A change that came from this device updates only the record version and is not counted
        // as received.
        if (change.sourceDeviceId.equals(connection.deviceId, ignoreCase = true)) {
            syncDao.upsertVersion(version)
            return false
        }
        // A record with an open conflict is skipped and its version left alone, so resolving the
        // conflict still sees the revision it was raised against.
        if (syncDao.openConflictForRecord(businessId, change.entityType, change.recordId) > 0) return false
        return try {
            applyRemote(businessId, change)
            // The version is written only after a successful apply, so a failed record keeps its
            // old base revision.
            syncDao.upsertVersion(version)
            true
        } catch (error: Exception) {
            recordLocalApplyFailure(businessId, change, error)
            false
        }
    }

    private suspend fun recordLocalApplyFailure(businessId: String, change: CloudIncomingChange, error: Exception) {
        syncDao.insertConflict(
            SyncConflictEntity(
                id = UUID.randomUUID().toString(),
                businessId = businessId,
                entityType = change.entityType,
                recordId = change.recordId,
                reason = LOCAL_APPLY_FAILED + (error.message ?: error.javaClass.simpleName),
                localPayloadJson = "{}",
                remotePayloadJson = if (change.deleted) "{}" else change.payload.toString(),
                remoteRevision = change.revision,
                createdAt = System.currentTimeMillis(),
            )
        )
    }

    private suspend fun applyRemote(businessId: String, change: CloudIncomingChange) {
        val j = change.payload
        // optString gives an empty string when the payload has no branchId, so branch-scoped rows
        // are then stored with an empty branch.
        val branchId = j.optString("branchId")
        val now = System.currentTimeMillis()
        when (change.entityType) {
            CloudSyncContract.TYPE_BUSINESS -> applyBusinessProfile(businessId, j)
            CloudSyncContract.TYPE_USER_ACCESS -> applyUserAccess(businessId, change)
            // Products, customers, suppliers and expense categories are deactivated on deletion,
            // not removed; the other types here always go through their decoders.
            CloudSyncContract.TYPE_PRODUCT ->
                if (change.deleted) syncDao.deactivateProduct(change.recordId, now)
                else syncDao.upsertProduct(CloudRecordCodec.decodeProduct(j, businessId))
            CloudSyncContract.TYPE_CUSTOMER ->
                if (change.deleted) syncDao.deactivateCustomer(change.recordId, now)
                else syncDao.upsertCustomer(
                    CloudRecordCodec.decodeCustomer(j, businessId, syncDao.customerById(change.recordId)?.creditLimitMinor ?: 0L)
                        .copy(branchId = branchId)
                )
            CloudSyncContract.TYPE_SUPPLIER ->
                if (change.deleted) syncDao.deactivateSupplier(change.recordId, now)
                else syncDao.upsertSupplier(CloudRecordCodec.decodeSupplier(j, businessId).copy(branchId = branchId))
            CloudSyncContract.TYPE_EXPENSE_CATEGORY ->
                if (change.deleted) syncDao.deactivateExpenseCategory(change.recordId, now)
                else syncDao.upsertExpenseCategory(CloudRecordCodec.decodeExpenseCategory(j, businessId))
            CloudSyncContract.TYPE_EXPENSE -> syncDao.upsertExpense(CloudRecordCodec.decodeExpense(j, businessId).copy(branchId = branchId))
            CloudSyncContract.TYPE_STOCK_TRANSFER -> syncDao.upsertStockTransfer(CloudRecordCodec.decodeStockTransfer(j, businessId))
            CloudSyncContract.TYPE_STOCK_TRANSFER_ITEM ->
                syncDao.applyRemoteStockTransferItem(CloudRecordCodec.decodeStockTransferItem(j, businessId))
            CloudSyncContract.TYPE_STOCK_TRANSFER_EVENT ->
                syncDao.upsertStockTransferEvent(CloudRecordCodec.decodeStockTransferEvent(j, businessId))
            CloudSyncContract.TYPE_STOCK_BATCH ->
                syncDao.applyRemoteStockBatch(CloudRecordCodec.decodeStockBatch(j, businessId).copy(branchId = branchId))
            CloudSyncContract.TYPE_SALE -> syncDao.applyRemoteSale(CloudRecordCodec.decodeSale(j, businessId).copy(branchId = branchId))
            CloudSyncContract.TYPE_SALE_ITEM -> syncDao.upsertSaleItem(CloudRecordCodec.decodeSaleItem(j, businessId))
            CloudSyncContract.TYPE_SALE_PAYMENT -> syncDao.applyRemotePayment(CloudRecordCodec.decodeSalePayment(j, businessId))
            CloudSyncContract.TYPE_SALE_BATCH_ALLOCATION ->
                syncDao.applyRemoteSaleBatchAllocation(CloudRecordCodec.decodeSaleBatchAllocation(j, businessId))
            CloudSyncContract.TYPE_SALE_RETURN -> {
                val value = CloudRecordCodec.decodeSaleReturn(j, businessId).copy(branchId = branchId)
                syncDao.applyRemoteReturn(value, CloudRecordCodec.decodeReturnSettlements(j, value))
            }
            CloudSyncContract.TYPE_SALE_RETURN_ITEM ->
                syncDao.upsertSaleReturnItem(CloudRecordCodec.decodeSaleReturnItem(j, syncDao.productNameById(j.optString("productId"))))
            CloudSyncContract.TYPE_RETURN_BATCH_ALLOCATION ->
                syncDao.applyRemoteReturnBatchAllocation(CloudRecordCodec.decodeReturnBatchAllocation(j, businessId))
            CloudSyncContract.TYPE_PURCHASE -> syncDao.upsertPurchase(CloudRecordCodec.decodePurchase(j, businessId).copy(branchId = branchId))
            CloudSyncContract.TYPE_PURCHASE_ITEM -> syncDao.upsertPurchaseItem(CloudRecordCodec.decodePurchaseItem(j, businessId))
            CloudSyncContract.TYPE_CUSTOMER_LEDGER ->
                syncDao.applyRemoteCustomerLedger(CloudRecordCodec.decodeCustomerLedger(j, businessId).copy(branchId = branchId))
            CloudSyncContract.TYPE_SUPPLIER_LEDGER ->
                syncDao.upsertSupplierLedger(CloudRecordCodec.decodeSupplierLedger(j, businessId).copy(branchId = branchId))
            CloudSyncContract.TYPE_MOVEMENT ->
                syncDao.applyRemoteInventoryMovement(CloudRecordCodec.decodeMovement(j, businessId).copy(branchId = branchId))
            CloudSyncContract.TYPE_AUDIT_LOG -> syncDao.insertRemoteAuditLog(CloudRecordCodec.decodeAuditLog(j, businessId))
            else -> throw IllegalArgumentException("Unsupported cloud record type ${change.entityType}.")
        }
    }

    /**
     * The codec has no business decoder: the profile's contact fields land on the local business
     * and its shared settings in the settings store.
     */
    private suspend fun applyBusinessProfile(businessId: String, payload: JSONObject) {
        // When the local business is missing, the call returns quietly, so applyIncoming still
        // counts the change as applied.
        val business = businessDao.getById(businessId) ?: return
        // The shared settings are applied before the business row is updated.
        settingsRepository.applyBusinessCloudSettings(businessId, payload)
        // A blank name or currency code keeps the local value, and syncState SYNCED keeps the
        // profile that was just received from being pushed back.
        businessDao.update(
            business.copy(
                name = payload.optString("name").ifBlank { business.name },
                phone = payload.nstr("phone"),
                email = payload.nstr("email"),
                address = payload.nstr("address"),
                currencyCode = payload.optString("currencyCode").ifBlank { business.currencyCode },
                updatedAt = CloudRecordCodec.timestampMs(payload, "updatedAt", System.currentTimeMillis()),
                syncState = "SYNCED",
            )
        )
    }

    /**
     * A staff record from another device. A new one waits for its password to be set through the
     * cloud identity; one already here keeps its local credentials.
     */
    private suspend fun applyUserAccess(businessId: String, change: CloudIncomingChange) {
        val now = System.currentTimeMillis()
        // A deletion only deactivates the access record and leaves permissions and branch links as
        // they are.
        if (change.deleted) {
            syncDao.deactivateUserAccess(change.recordId, now)
            return
        }
        val j = change.payload
        val username = j.optString("username").trim().lowercase()
        // A record without a username throws, and the caller keeps it as a local-apply failure.
        require(username.isNotBlank()) { "Cloud staff record has no username." }
        // A match is tried first by cloud record id, then by local id, then by username in this
        // business.
        val existing = syncDao.syncUserByCloudRecordId(change.recordId)
            ?: syncDao.syncUserById(change.recordId)
            ?: syncDao.syncUserByUsername(businessId, username)
        // A user found by username that is already linked to a different cloud record is refused:
        // for example a local "cashier1" linked to cloud id X cannot take on an incoming record Y
        // with the same username.
        existing?.cloudRecordId?.takeIf { it.isNotBlank() }?.let { mapped ->
            require(mapped == change.recordId) { "Username $username belongs to another staff account on this device." }
        }
        val role = j.optString("role").trim().uppercase()
        val displayName = j.optString("displayName").trim().ifBlank { username }
        val isActive = j.optBoolean("isActive", true)
        // Copying an existing user keeps its password hash and credential state; a user created on
        // this device keeps its own cloud record id, because the incoming id equals its local id.
        val user = existing?.copy(
            username = username,
            displayName = displayName,
            role = role,
            isActive = isActive,
            cloudRecordId = change.recordId.takeIf { it != existing.id } ?: existing.cloudRecordId,
            updatedAt = now,
            syncState = "SYNCED",
        ) ?: UserEntity(
            id = change.recordId,
            businessId = businessId,
            username = username,
            displayName = displayName,
            passwordHash = "!REMOTE-CREDENTIAL-REQUIRED!",
            role = role,
            isActive = isActive,
            credentialState = "NEEDS_SETUP",
            cloudRecordId = change.recordId,
            createdAt = CloudRecordCodec.timestampMs(j, "createdAt", now),
            updatedAt = now,
            syncState = "SYNCED",
        )
        syncDao.upsertUser(user)
        // The permissions are replaced in full: the old set is cleared and only the granted keys
        // from the payload are inserted.
        syncDao.clearSyncUserPermissions(user.id)
        syncDao.upsertSyncUserPermissions(
            j.optJSONArray("allowedPermissions").strings().map { UserPermissionEntity(user.id, it, true) }
        )
        // Only branches this device knows are kept: for example cloud ["b1", "b9"] with local {b1,
        // b2} gives {b1}. If none are known, the user's branch assignments are left unchanged.
        val localBranchIds = branchAccessRepository.allBranches(businessId).map { it.id }.toSet()
        val branchIds = j.optJSONArray("branchIds").strings().intersect(localBranchIds)
        if (branchIds.isNotEmpty()) branchAccessRepository.replaceUserBranches(user.id, branchIds, null)
    }

    /**
     * Only the claim's endpoint, ids, key and branch are copied; the account session is not, and
     * cursor, timestamps and retry fields keep their constructor defaults.
     */
    private fun CloudClaim.toConnection() = CloudConnection(
        baseUrl = baseUrl,
        cloudBusinessId = cloudBusinessId,
        deviceId = deviceId,
        apiKey = apiKey,
        branchId = branchId,
        branchName = branchName,
    )

    /** The session as kept on the device, with the offline grace counted from now. */
    private fun PremiumAccountSession.toStored(now: Long = System.currentTimeMillis()) = StoredAccountSession(
        accessToken = accessToken,
        refreshToken = refreshToken,
        accountId = accountId,
        accountEmail = accountEmail.trim().lowercase(),
        businessId = businessId,
        expiresAt = sessionExpiresAt,
        refreshExpiresAt = refreshSessionExpiresAt,
        subscriptionExpiresAt = subscriptionExpiresAt,
        lastOnlineVerifiedAt = now,
        offlineGraceExpiresAt = now + OFFLINE_ACCOUNT_GRACE_MS,
    )

    private companion object {
        // This is the marker at the start of a conflict reason that separates local-apply failures
        // from conflicts the cloud refused.
        const val LOCAL_APPLY_FAILED = "LOCAL_APPLY_FAILED: "
        // The most rows read from each table per push round.
        const val PUSH_BATCH = 100
        // The most changes sent in one push request; one round's rows may take several requests.
        const val PUSH_CHUNK = 250
        // The cap on push rounds in one sync, which together with PUSH_BATCH limits how much one
        // sync sends from each table.
        const val MAX_PUSH_ROUNDS = 20
        // The page size asked of the pull call.
        const val PULL_LIMIT = 250
        // The most pull pages one sync reads before leaving the rest to the next sync.
        const val MAX_PULL_PAGES = 40
        // Seven days: 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, added to the time a session was
        // last stored.
        const val OFFLINE_ACCOUNT_GRACE_MS = 7L * 24 * 60 * 60 * 1000
    }
}

/**
 * A null array gives an empty set. Entries are trimmed, blanks dropped and duplicates merged: for
 * example [" a", "", "a"] gives {a}.
 */
private fun JSONArray?.strings(): Set<String> =
    if (this == null) emptySet() else (0 until length()).mapNotNull { optString(it).trim().takeIf(String::isNotBlank) }.toSet()

/**
 * A missing key, an explicit JSON null and a blank value all give null, so callers can use the
 * elvis operator for defaults or to drop an entry.
 */
private fun JSONObject.nullableString(key: String): String? =
    if (has(key) && !isNull(key)) {
        optString(key).takeIf { value -> value.isNotBlank() }
    } else {
        null
    }
