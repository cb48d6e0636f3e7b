/*
 * Runs end-to-end tests of CloudSyncRepository against the server that CloudStandIn starts once
 * for the whole class. Each Install builds the app's real repository graph on Robolectric's
 * application context. wipe() deletes the database and preference files, so a later Install starts
 * empty, as another device would. Tests register an owner with the code read from the server's
 * outbox, set up the local business with firstRun(), and then exercise syncing, conflict
 * resolution, cancellation, link codes, branch administration and cloud backup recovery. Results
 * are checked both in the local database and through raw pulls made as a second device with
 * CloudApiClient.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.cloud.CloudApiClient
import com.evvetro.pos.data.cloud.CloudClaim
import com.evvetro.pos.data.cloud.CloudConnection
import com.evvetro.pos.data.cloud.CloudConnectionStore
import com.evvetro.pos.data.cloud.CloudOutgoingChange
import com.evvetro.pos.data.cloud.CloudSyncContract
import com.evvetro.pos.data.cloud.pull
import com.evvetro.pos.data.cloud.push
import com.evvetro.pos.data.local.database.AppDatabase
import com.evvetro.pos.data.local.entity.InventoryMovementEntity
import com.evvetro.pos.data.local.entity.ProductEntity
import com.evvetro.pos.di.DatabaseModule
import com.evvetro.pos.security.CredentialHasher
import com.evvetro.pos.security.ReceiptSigningKeyStore
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.ConscryptMode

/** One installation of the app: the real database and repositories on Robolectric's context. */
private class Install {
    val context = RuntimeEnvironment.getApplication()
    val db: AppDatabase = DatabaseModule.provideAppDatabase(context)
    val store = CloudConnectionStore(context)
    /**
     * One client is shared by auth, receipts and sync, and tests also use it directly to act as
     * another device.
     */
    val api = CloudApiClient()
    private val hasher = CredentialHasher()
    private val audit = AuditRepository(db.auditDao(), store)
    val branches = BranchAccessRepository(db.branchDao(), db.branchAccessDao(), store)
    val auth = AuthRepository(db.businessDao(), db.userDao(), db.setupDao(), hasher, audit, branches, api, store)
    val settings = SettingsRepository(context, db.businessDao(), db.userDao(), hasher, audit, auth)
    val receipts = ReceiptSecurityRepository(db.receiptSecurityDao(), db.saleDao(), ReceiptSigningKeyStore(context), api, store)
    val sales = SalesRepository(
        db.inventoryMovementDao(), db.saleDao(), db.salesWriteDao(), db.customerDao(), db.saleReturnDao(),
        db.businessDao(), db.userDao(), db.productDao(), db.batchDao(), db.heldSaleDao(),
        audit, settings, auth, receipts
    )
    /**
     * Sync depends on receipts, settings and branches, so it is built last, after they exist.
     */
    val cloud = CloudSyncRepository(
        db.businessDao(), db.cloudSyncDao(), db.tenantResetDao(), store, api, receipts, settings, branches, context
    )

    init {
        // Reporting an internet connection first lets the app's cloud calls go ahead.
        CloudStandIn.goOnline(context)
    }

    /** First run on a claim: the local business and its administrator, then the claim attached. */
    suspend fun firstRun(claim: CloudClaim, username: String): String {
        // Replacing the local tenant with this cloud business must first be allowed.
        assertEquals(TenantReplacementResult.Ready, cloud.prepareTenantReplacement(claim.cloudBusinessId))
        val form = SetupForm(
            businessName = claim.businessName, businessEmail = claim.businessEmail, adminName = "Admin $username",
            username = username, password = PASSWORD, confirmPassword = PASSWORD, pin = "2468"
        )
        // The order matters. The claim is completed first, then createInitialSetup makes the local
        // business, and only then can attachFirstRunClaim receive the new business id.
        assertTrue(cloud.completeFirstRunClaim(claim, form) is CloudFirstRunClaimResult.Success)
        val businessId = (auth.createInitialSetup(form) as SetupResult.Success).business.id
        val attached = cloud.attachFirstRunClaim(businessId, claim)
        // The result's text becomes the failure message.
        assertTrue(attached.toString(), attached is CloudSyncResult.Success)
        return businessId
    }

    /** Uninstalling: the database and the preferences go. */
    fun wipe() {
        // Closing comes before deletion so the database file is not in use.
        db.close()
        context.deleteDatabase("evvetro_pos.db")
        listOf("evvetro_cloud_connection", "evvetro_pos_settings").forEach { context.deleteSharedPreferences(it) }
    }
}

/** Conscrypt is off: the JDK's TLS client talks to the stand-in. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner::class)
class CloudSyncRepositoryTest {

    /** A new business account, verified with the code from the stand-in's outbox. */
    private suspend fun Install.registerOwner(email: String): CloudClaim {
        // The phone and town arguments are fixed; only the email changes between tests.
        val registered = cloud.registerPremiumBusinessAccount("Corner Shop", "Ama Owner", "0240000000", "Accra", email, PASSWORD)
        assertTrue(registered.toString(), registered is PremiumAccountRegistrationResult.Success)
        // The newest code sent to this address for account verification completes the claim.
        val claim = cloud.verifyEmailAndCompleteFirstRunClaim(email, PASSWORD, standIn.lastCode(email, "account-verify"))
        return (claim as CloudFirstRunClaimResult.Success).claim
    }

    /**
     * Eight random characters keep addresses distinct across tests that share one server state.
     */
    private fun email() = "owner-${UUID.randomUUID().toString().take(8)}@shop.test"

    /**
     * The cost price is half the retail price, so 2_500 gives 1_250. Opening stock is recorded as
     * an OPENING movement at the active checkout branch.
     */
    private suspend fun Install.product(businessId: String, id: String, priceMinor: Long, stock: Double): ProductEntity {
        val now = System.currentTimeMillis()
        val product = ProductEntity(
            id = id, businessId = businessId, sku = "SKU-$id", name = "Product $id",
            costPriceMinor = priceMinor / 2, retailPriceMinor = priceMinor, createdAt = now, updatedAt = now
        )
        db.productDao().insert(product)
        // The !! fails if no checkout branch is active, which is why tests resolve the owner's
        // branch access before calling product().
        val branchId = db.salesWriteDao().activeCheckoutBranch(businessId)!!
        db.inventoryMovementDao().insert(
            InventoryMovementEntity(
                id = "open-$id", businessId = businessId, productId = id, movementType = "OPENING",
                quantityDelta = stock, occurredAt = now, createdAt = now, branchId = branchId
            )
        )
        return product
    }

    @Test
    fun firstRunRegistrationVerifiesTheOwnerThenSetsUpTheLocalAdministratorAndConnects() = runBlocking {
        val install = Install()
        val email = email()
        val registered = install.cloud.registerPremiumBusinessAccount("Corner Shop", "Ama Owner", "0240000000", "Accra", email, PASSWORD)
        assertTrue(registered is PremiumAccountRegistrationResult.Success && registered.verificationSent)
        val code = standIn.lastCode(email, "account-verify")
        // The wrong code is always different from the real one, even when the real code is itself
        // 000000.
        val wrongCode = if (code == "000000") "111111" else "000000"
        assertTrue(install.cloud.verifyEmailAndCompleteFirstRunClaim(email, PASSWORD, wrongCode) is CloudFirstRunClaimResult.Error)
        val claim = (install.cloud.verifyEmailAndCompleteFirstRunClaim(email, PASSWORD, code) as CloudFirstRunClaimResult.Success).claim

        val businessId = install.firstRun(claim, "owner")

        val admin = install.db.userDao().getByUsername(businessId, "owner")!!
        assertEquals("ADMIN", admin.role)
        // The connection store is keyed by the local business id and holds the cloud business id.
        assertEquals(claim.cloudBusinessId, install.store.connection(businessId)!!.cloudBusinessId)
        assertEquals(email, install.store.accountSession(businessId)!!.accountEmail)
        val status = install.cloud.status(businessId)
        // Straight after first run there is nothing pending, and the health reads as up to date.
        assertEquals(0, status.pendingCount)
        assertEquals(CloudSyncHealth.UP_TO_DATE, status.health)
        // The stand-in never reports a licence as active, and the snapshot shows it as it is.
        val administration = install.cloud.businessAdministration(businessId) as BusinessAdministrationResult.Success
        assertEquals("inactive", administration.snapshot.licenseStatus)
        install.db.close()
    }

    @Test
    fun aSalePushedFromOneInstallIsPulledIntoASecondInstallOfTheSameBusiness() = runBlocking {
        val email = email()
        val first = Install()
        val firstBusiness = first.firstRun(first.registerOwner(email), "owner")
        val ownerId = first.db.userDao().getByUsername(firstBusiness, "owner")!!.id
        first.branches.resolve(firstBusiness, ownerId, "ADMIN")
        first.product(firstBusiness, "rice", 2_500, 10.0)
        // Two units at 2_500 each make a total of 5_000 minor units, the amount checked on the
        // second install.
        val sale = first.sales.completeSale(
            firstBusiness, ownerId, listOf(SaleCartLine("rice", "Product rice", 2.0)), "CASH", amountReceivedText = "50"
        ) as SaleActionResult.Success
        assertTrue(first.cloud.syncNow(firstBusiness) is CloudSyncResult.Success)
        // The sale is synced before the wipe, so the only way the second install can have it is by
        // pulling.
        first.wipe()

        val second = Install()
        // The same account signs in rather than registering again, so it reaches the same cloud
        // business.
        val claim = (second.cloud.signInFirstRunPremiumAccount(email, PASSWORD) as CloudFirstRunClaimResult.Success).claim
        val secondBusiness = second.firstRun(claim, "manager")

        val pulled = second.db.saleDao().getBySaleNumber(secondBusiness, sale.receipt.saleNumber)!!
        assertEquals(5_000L, pulled.totalMinor)
        // The pulled sale is placed on the branch the second device's claim names.
        assertEquals(claim.branchId, pulled.branchId)
        assertEquals(listOf("rice" to 2.0), second.db.saleDao().getItemsForSale(pulled.id).map { it.productId to it.quantity })
        assertEquals(listOf(5_000L), second.db.saleDao().getPaymentsForSale(pulled.id).map { it.amountMinor })
        assertEquals("Corner Shop", second.db.businessDao().getById(secondBusiness)!!.name)
        // The first install's administrator arrives as staff whose password is set through the cloud.
        assertEquals("NEEDS_SETUP", second.db.userDao().getByUsername(secondBusiness, "owner")!!.credentialState)
        second.db.close()
    }

    @Test
    fun conflictsAreResolvedBothWaysAndCloudChangesThatFailedHereAreRetried() = runBlocking {
        val install = Install()
        val claim = install.registerOwner(email())
        val businessId = install.firstRun(claim, "owner")
        val ownerId = install.db.userDao().getByUsername(businessId, "owner")!!.id
        install.branches.resolve(businessId, ownerId, "ADMIN")
        install.product(businessId, "tea", 800, 5.0)
        assertTrue(install.cloud.syncNow(businessId) is CloudSyncResult.Success)

        // A second till of the same business, driven through the client directly.
        val other = install.api.claimCode(standIn.makeLinkCode(claim.cloudBusinessId), "other-till", "Other till")
            .let { CloudConnection(it.baseUrl, it.cloudBusinessId, it.deviceId, it.apiKey) }
        suspend fun otherRenames(name: String) {
            // Pulls from revision 0, up to 250 changes, and takes the latest tea record. Pushing
            // on its revision is what lets the push be accepted.
            val latest = install.api.pull(0, 250, other).changes.last { it.entityType == CloudSyncContract.TYPE_PRODUCT && it.recordId == "tea" }
            val pushed = install.api.push(
                listOf(CloudOutgoingChange(CloudSyncContract.TYPE_PRODUCT, "tea", latest.revision, System.currentTimeMillis(), latest.payload.put("name", name))),
                other
            )
            assertEquals(1, pushed.accepted.size)
        }
        // Marking the row PENDING makes the sync push it while the cloud already holds the other
        // device's newer revision, so exactly one conflict is expected.
        suspend fun renameHereAndSync(name: String): CloudSyncConflict {
            val product = install.db.productDao().getById("tea")!!
            install.db.productDao().update(product.copy(name = name, updatedAt = System.currentTimeMillis(), syncState = "PENDING"))
            assertTrue(install.cloud.syncNow(businessId) is CloudSyncResult.Success)
            return install.cloud.conflicts(businessId).single()
        }

        otherRenames("Green tea")
        val first = renameHereAndSync("Black tea")
        assertTrue(first.canKeepLocal && first.canUseCloud)
        // Taking the cloud side writes the other device's name into the local row and clears the
        // conflict.
        assertTrue(install.cloud.resolveWithCloud(businessId, first.id) is CloudSyncResult.Success)
        assertEquals("Green tea", install.db.productDao().getById("tea")!!.name)
        assertTrue(install.cloud.conflicts(businessId).isEmpty())

        otherRenames("Mint tea")
        val second = renameHereAndSync("Lemon tea")
        // Keeping the local side must also push it: the other device's pull then sees Lemon tea,
        // and nothing remains pending.
        assertTrue(install.cloud.resolveKeepLocal(businessId, second.id) is CloudSyncResult.Success)
        assertEquals("Lemon tea", install.db.productDao().getById("tea")!!.name)
        val cloudCopy = install.api.pull(0, 250, other).changes.last { it.recordId == "tea" }
        assertEquals("Lemon tea", cloudCopy.payload.getString("name"))
        assertEquals(0, install.cloud.status(businessId).pendingCount)

        // A sale line that arrives before its sale cannot be applied here until the sale follows.
        val now = System.currentTimeMillis()
        // Each change goes out at revision 0, with the payload's own id as its record id.
        suspend fun otherSends(type: String, payload: String) =
            install.api.push(listOf(CloudOutgoingChange(type, JSONObject(payload).getString("id"), 0, now, JSONObject(payload))), other)
        otherSends(CloudSyncContract.TYPE_SALE_ITEM, """{"id":"late-line","saleId":"late-sale","productId":"tea","productName":"Tea","quantity":1.0,"unitPriceMinor":800,"lineTotalMinor":800,"createdAt":$now}""")
        assertTrue(install.cloud.syncNow(businessId) is CloudSyncResult.Success)
        val failure = install.cloud.conflicts(businessId).single()
        // A change that failed to apply locally cannot be kept local, and retrying it fails while
        // its sale is still missing.
        assertTrue(failure.reason.startsWith("LOCAL_APPLY_FAILED") && !failure.canKeepLocal)
        assertTrue(install.cloud.retryLocalApplyConflicts(businessId) is CloudSyncResult.Error)
        otherSends(CloudSyncContract.TYPE_SALE, """{"id":"late-sale","saleNumber":"S-LATE","subtotalMinor":800,"totalMinor":800,"paymentMethod":"CASH","amountPaidMinor":800,"status":"COMPLETED","completedAt":$now,"createdAt":$now}""")
        assertTrue(install.cloud.syncNow(businessId) is CloudSyncResult.Success)
        // Once the sale has been pulled, retrying applies the waiting line and clears the
        // conflict.
        assertTrue(install.cloud.retryLocalApplyConflicts(businessId) is CloudSyncResult.Success)
        assertEquals(listOf("late-line"), install.db.saleDao().getItemsForSale("late-sale").map { it.id })
        assertTrue(install.cloud.conflicts(businessId).isEmpty())
        install.db.close()
    }

    @Test
    fun aSyncCancelledWhileItRunsIsNoFailureAndTheNextKickSendsWhatIsPending() = runBlocking {
        val install = Install()
        val businessId = install.firstRun(install.registerOwner(email()), "owner")
        install.branches.resolve(businessId, install.db.userDao().getByUsername(businessId, "owner")!!.id, "ADMIN")
        install.product(businessId, "salt", 200, 3.0)
        // Signing out cancels the sync under way: it stops at its first suspension, inside the sync.
        val signedOut = launch(Dispatchers.Default, start = CoroutineStart.UNDISPATCHED) { install.cloud.syncNow(businessId) }
        signedOut.cancelAndJoin()

        val status = install.cloud.status(businessId)
        // The cancelled sync records no error text and no failure, and its changes stay pending.
        assertEquals("" to 0, status.lastError to status.consecutiveFailures)
        assertTrue(status.pendingCount > 0)
        val kicked = install.cloud.autoSyncIfEnabled(businessId)
        assertTrue(kicked.toString(), kicked is CloudSyncResult.Success)
        assertEquals(0, install.cloud.status(businessId).pendingCount)
        install.db.close()
    }

    @Test
    fun anExistingLocalBusinessConnectsWithALinkCodeAndSendsItsRecords() = runBlocking {
        val install = Install()
        val claim = install.registerOwner(email())
        // This setup has no claim, so it uses no business email and no PIN.
        val setup = install.auth.createInitialSetup(
            SetupForm(businessName = "Corner Shop", adminName = "Kofi", username = "kofi", password = PASSWORD, confirmPassword = PASSWORD)
        ) as SetupResult.Success
        val businessId = setup.business.id
        install.branches.resolve(businessId, install.db.userDao().getByUsername(businessId, "kofi")!!.id, "ADMIN")
        install.product(businessId, "soap", 300, 4.0)
        // Records not yet in the cloud keep another business's claim from replacing this one.
        assertTrue(install.cloud.prepareTenantReplacement(claim.cloudBusinessId) is TenantReplacementResult.Blocked)
        // A malformed code fails without saving any connection.
        assertTrue(install.cloud.connect(businessId, "WTLINK-NOT-A-CODE") is CloudSyncResult.Error)
        assertEquals(null, install.store.connection(businessId))

        // The code has a leading space and is lowercased, so connect must trim and match
        // case-insensitively.
        val connected = install.cloud.connect(businessId, " " + standIn.makeLinkCode(claim.cloudBusinessId).lowercase())

        assertTrue(connected.toString(), connected is CloudSyncResult.Success)
        val connection = install.store.connection(businessId)!!
        assertEquals(claim.cloudBusinessId, connection.cloudBusinessId)
        // Connecting makes the device's cloud branch the active checkout branch.
        assertEquals(connection.branchId, install.db.salesWriteDao().activeCheckoutBranch(businessId))
        assertEquals(0, install.cloud.status(businessId).pendingCount)
        val other = install.api.claimCode(standIn.makeLinkCode(claim.cloudBusinessId), "other-till", "Other till")
            .let { CloudConnection(it.baseUrl, it.cloudBusinessId, it.deviceId, it.apiKey) }
        // The second device pulling the soap product shows that connect sent the existing local
        // records.
        assertTrue(install.api.pull(0, 250, other).changes.any { it.entityType == CloudSyncContract.TYPE_PRODUCT && it.recordId == "soap" })
        install.db.close()
    }

    @Test
    fun theOwnerSignsInWithTheCloudAccountAndManagesBranchesAndDeviceAccess() = runBlocking {
        val install = Install()
        val email = email()
        val claim = install.registerOwner(email)
        val businessId = install.firstRun(claim, "owner")
        // With the session discarded, the trusted offline lookup fails until the owner signs in
        // again.
        install.cloud.discardPremiumAccountSession(businessId)
        assertTrue(install.cloud.resolveTrustedOfflineBusinessForAccount(email) is TrustedOfflineAccountResult.Error)

        val session = (install.cloud.loginPremiumAccount(email, PASSWORD) as CloudAccountLoginResult.Success).session
        assertEquals(businessId, install.cloud.resolveLocalBusinessForAccount(session))
        // The padded, uppercased email still resolves, so the lookup normalizes the address.
        val trusted = install.cloud.resolveTrustedOfflineBusinessForAccount(" ${email.uppercase()} ") as TrustedOfflineAccountResult.Success
        assertEquals(businessId, trusted.localBusinessId)

        // A call that does not come from the business owner is refused.
        assertTrue(install.cloud.createBusinessBranch(businessId, "Airport", false) is BranchAdministrationActionResult.Error)
        val airport = (install.cloud.createBusinessBranch(businessId, " Airport ", true) as BranchAdministrationActionResult.Success).branch
        val snapshot = (install.cloud.branchAdministration(true, businessId) as BranchAdministrationResult.Success).snapshot
        assertTrue(snapshot.cloudSynchronized)
        // The new branch follows the existing Main Branch, with its name trimmed.
        assertEquals(listOf("Main Branch", "Airport"), snapshot.branches.map { it.name })
        val device = snapshot.devices.single()
        assertEquals(claim.branchId, device.primaryBranchId)
        assertEquals(listOf("owner" to "ADMIN"), snapshot.users.map { it.username to it.role })

        // Both branches are assigned with Airport as primary, and the local connection then
        // follows Airport.
        val assigned = install.cloud.assignBusinessDeviceBranches(businessId, device.deviceId, setOf(claim.branchId, airport.id), airport.id, true)
        assertTrue(assigned.toString(), assigned is BranchDeviceAssignmentResult.Success)
        assertEquals(airport.id, install.store.connection(businessId)!!.branchId)
        val renamed = install.cloud.updateBusinessBranch(businessId, airport.id, "Airport Road", isBusinessOwner = true)
        assertEquals("Airport Road", (renamed as BranchAdministrationActionResult.Success).branch.name)
        install.db.close()
    }

    @Test
    fun aCloudBackupIsListedAndDownloadedForFirstRunRecovery() = runBlocking {
        val install = Install()
        val email = email()
        val claim = install.registerOwner(email)
        // 4096 bytes with values cycling from 0 to 255, compared byte for byte after the download.
        val file = File(install.context.cacheDir, "shop.wtbackup").apply { writeBytes(ByteArray(4096) { it.toByte() }) }
        // The server adds the backup directly, with no local business set up.
        val backupId = standIn.addBackup(claim.cloudBusinessId, file)

        // Recovery needs only the account email and password.
        val authorization = (install.cloud.authorizeFirstRunRecovery(email, PASSWORD) as FirstRunCloudRecoveryResult.Success).authorization
        val listed = authorization.backups.single()
        assertEquals(backupId, listed.backupId)
        assertEquals(4096L, listed.sizeBytes)
        val downloaded = install.cloud.downloadFirstRunRecoveryBackup(authorization, listed) as FirstRunCloudBackupDownloadResult.Success

        assertEquals("shop.wtbackup", listed.fileName)
        assertTrue(downloaded.file.readBytes().contentEquals(file.readBytes()))
        // A wrong password is refused even after a successful authorization.
        assertTrue(install.cloud.authorizeFirstRunRecovery(email, "Wrong#Pass1") is FirstRunCloudRecoveryResult.Error)
        install.db.close()
    }

    companion object {
        /**
         * One server serves every test in the class; it is started before the first test and
         * stopped after the last.
         */
        private lateinit var standIn: CloudStandIn

        @BeforeClass @JvmStatic
        fun startStandIn() {
            standIn = CloudStandIn.start()
        }

        @AfterClass @JvmStatic
        fun stopStandIn() = standIn.stop()
    }
}

/**
 * The single account and administrator password used by registration, setup forms and sign-in.
 */
private const val PASSWORD = "Secret#123"
