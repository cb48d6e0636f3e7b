/*
 * Wires the access repositories around one database, a shared hasher, connection store and cloud
 * client. The audit and branch repositories are built first because the others take them. Each
 * test first creates a business and its administrator through first-run setup, usually signs in,
 * and then checks one access flow end to end, from lockouts and temporary passwords to settings,
 * audit paging and recovery.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.cloud.CloudApiClient
import com.evvetro.pos.data.cloud.CloudConnectionStore
import com.evvetro.pos.data.local.database.AppDatabase
import com.evvetro.pos.di.DatabaseModule
import com.evvetro.pos.security.CredentialHasher
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The access jobs (setup, sign-in, users, security, settings, audit) through the real access
 * repositories over the real version-27 database.
 */
@RunWith(RobolectricTestRunner::class)
class AccessRepositoriesTest {
    /**
     * JUnit builds a new instance for each test, so every test gets these objects fresh, and
     * close() shuts the database after each one.
     */
    private val context = RuntimeEnvironment.getApplication()
    private val db: AppDatabase = DatabaseModule.provideAppDatabase(context)
    private val hasher = CredentialHasher()
    private val connections = CloudConnectionStore(context)
    private val cloud = CloudApiClient()
    private val audit = AuditRepository(db.auditDao(), connections)
    private val branches = BranchAccessRepository(db.branchDao(), db.branchAccessDao(), connections)
    private val auth = AuthRepository(
        db.businessDao(), db.userDao(), db.setupDao(), hasher, audit, branches, cloud, connections,
    )
    private val settings = SettingsRepository(context, db.businessDao(), db.userDao(), hasher, audit, auth)
    private val users = UserManagementRepository(db.userDao(), hasher, auth, settings, audit, branches)
    private val recovery = EmergencyRecoveryRepository(
        context, db.businessDao(), db.userDao(), connections, cloud, hasher, audit,
    )

    @After
    fun close() = db.close()

    /**
     * Runs first-run setup with username Owner and returns the new business id; the cast throws if
     * setup did not succeed. Later sign-ins use owner because the stored username is lower case.
     */
    private suspend fun setUpBusiness(): String {
        val result = auth.createInitialSetup(
            SetupForm(
                businessName = "Corner Shop",
                adminName = "Ama Owner",
                username = "Owner",
                password = ADMIN_PASSWORD,
                confirmPassword = ADMIN_PASSWORD,
                pin = ADMIN_PIN,
            )
        )
        return (result as SetupResult.Success).business.id
    }

    /**
     * Fails the test with the result's text when sign-in is refused, and otherwise returns the
     * session.
     */
    private suspend fun signIn(businessId: String, username: String, password: String): AuthSession {
        val result = auth.login(businessId, username, password)
        assertTrue("$result", result is LoginResult.Success)
        return (result as LoginResult.Success).session
    }

    private suspend fun createCashier(admin: AuthSession): String {
        // The cashier gets only the administrator's active branch.
        val result = saveCashier(admin, setOf(admin.activeBranchId))
        assertTrue("$result", result is UserSaveResult.Success)
        return (result as UserSaveResult.Success).userId
    }

    /**
     * Creating a user needs approval, so the owner's username, PIN and a reason go with the form.
     * The password set here becomes a temporary one the user must change.
     */
    private suspend fun saveCashier(admin: AuthSession, branchIds: Set<String>): UserSaveResult =
        users.createUser(
            admin,
            UserAccountForm(
                businessId = admin.businessId,
                displayName = "Kofi Cashier",
                username = "kofi",
                role = "CASHIER",
                isActive = true,
                password = TEMP_PASSWORD,
                permissions = setOf("auth.login", "sales.view", "sales.create"),
                branchIds = branchIds,
                approvalUsername = "owner",
                approvalCredential = ADMIN_PIN,
                approvalReason = "New staff member",
            ),
        )

    @Test
    fun firstRunSetupCreatesBusinessBranchAndAdministrator() = runBlocking {
        // With no business stored yet, bootstrap reports that setup is needed.
        assertTrue(auth.bootstrap().needsSetup)
        val businessId = setUpBusiness()

        val boot = auth.bootstrap()
        assertFalse(boot.needsSetup)
        assertEquals(listOf("Corner Shop"), boot.businesses.map { it.name })
        val admin = db.userDao().getActiveAdmin(businessId)
        // Setup stored the username Owner as owner.
        assertEquals("owner", admin?.username)

        val session = signIn(businessId, "owner", ADMIN_PASSWORD)
        assertEquals("ADMIN", session.role)
        assertFalse(session.mustChangePassword)
        val branch = db.branchDao().defaultBranch(businessId)
        assertNotNull(branch)
        assertEquals(branch!!.id, session.activeBranchId)
        // The default branch created by setup is both the active branch and the only operational
        // one.
        assertEquals(setOf(branch.id), session.operationalBranchIds)
    }

    @Test
    fun wrongPasswordIsRefusedAndFiveFailuresLockTheAccount() = runBlocking {
        val businessId = setUpBusiness()

        val wrong = auth.login(businessId, "owner", "Wrong#Pass1")
        // The message does not say whether the username or the password was wrong.
        assertEquals(LoginResult.Error("Invalid username or password."), wrong)
        // One failure above plus four here makes five. After that even the right password is
        // refused with the lockout message.
        repeat(4) { auth.login(businessId, "owner", "Wrong#Pass1") }

        val locked = auth.login(businessId, "owner", ADMIN_PASSWORD)
        assertTrue("$locked", locked is LoginResult.Error &&
            locked.message.startsWith("Too many failed attempts."))
    }

    @Test
    fun createdUserSignsInWithChosenPermissionsAndMustChangeTemporaryPassword() = runBlocking {
        val businessId = setUpBusiness()
        val admin = signIn(businessId, "owner", ADMIN_PASSWORD)
        createCashier(admin)

        val first = signIn(businessId, "kofi", TEMP_PASSWORD)
        assertEquals(setOf("auth.login", "sales.view", "sales.create"), first.permissions)
        assertEquals(admin.activeBranchId, first.activeBranchId)
        // A password set by an administrator is temporary, so the first session must change it.
        assertTrue(first.mustChangePassword)

        // Reusing the temporary password is refused. A different password succeeds and clears the
        // flag, and the temporary password then stops working.
        assertEquals(
            RequiredPasswordChangeResult.Error("Choose a password different from the temporary password."),
            auth.completeRequiredPasswordChange(first, TEMP_PASSWORD),
        )
        assertEquals(
            RequiredPasswordChangeResult.Success,
            auth.completeRequiredPasswordChange(first, "Kofi#Own2024"),
        )
        assertFalse(signIn(businessId, "kofi", "Kofi#Own2024").mustChangePassword)
        assertTrue(auth.login(businessId, "kofi", TEMP_PASSWORD) is LoginResult.Error)
    }

    @Test
    fun aUserRefusedForHavingNoActiveBranchIsNotSavedAndCanBeCreatedAgain() = runBlocking {
        val admin = signIn(setUpBusiness(), "owner", ADMIN_PASSWORD)

        assertEquals(
            UserSaveResult.Error("No operational branch is available for this user."),
            saveCashier(admin, setOf("closed-branch")),
        )
        // The refusal leaves no user behind, so the same username can be created right after.
        assertNull(db.userDao().getByUsername(admin.businessId, "kofi"))
        assertEquals("kofi", db.userDao().getById(createCashier(admin))?.username)
    }

    @Test
    fun administratorResetsALockedUsersPasswordAndUnlocksIt() = runBlocking {
        val businessId = setUpBusiness()
        val admin = signIn(businessId, "owner", ADMIN_PASSWORD)
        val cashierId = createCashier(admin)
        // Five wrong passwords lock the cashier, as in the lockout test.
        repeat(5) { auth.login(businessId, "kofi", "Wrong#Pass1") }
        val listed = users.loadUsers(admin).single { it.user.id == cashierId }
        assertEquals(setOf(admin.activeBranchId), listed.branchIds)

        // The update keeps the listed permissions and branches, sets a new password and asks for
        // the account to be unlocked, approved with the owner's PIN.
        val result = users.updateUser(
            admin,
            UserAccountForm(
                userId = cashierId, businessId = businessId, displayName = "Kofi Boateng", username = "kofi",
                role = "CASHIER", isActive = true, password = "Reset#Pass2024", unlockAccount = true,
                permissions = listed.permissions, branchIds = listed.branchIds,
                approvalUsername = "owner", approvalCredential = ADMIN_PIN, approvalReason = "Forgot password",
            ),
        )

        assertEquals(UserSaveResult.Success(cashierId), result)
        val session = signIn(businessId, "kofi", "Reset#Pass2024")
        assertEquals("Kofi Boateng", session.displayName)
        // The reset password is again temporary, so the user must change it at the next sign-in.
        assertTrue(session.mustChangePassword)
    }

    @Test
    fun ownSecurityChangeReplacesPasswordAndPin() = runBlocking {
        val businessId = setUpBusiness()
        val session = signIn(businessId, "owner", ADMIN_PASSWORD)

        // The positional fields are the user id, the current password, the new password and its
        // confirmation, and the new PIN.
        val changed = settings.changeOwnSecurity(
            SecurityChangeForm(session.userId, ADMIN_PASSWORD, "Fresh#Pass2025", "Fresh#Pass2025", "7350", removePin = false)
        )

        assertEquals(SettingsSaveResult.Success, changed)
        assertTrue(auth.login(businessId, "owner", ADMIN_PASSWORD) is LoginResult.Error)
        signIn(businessId, "owner", "Fresh#Pass2025")
        assertTrue(auth.verifySensitiveAction(session.userId, "7350"))
        // The old PIN no longer authorizes sensitive actions.
        assertFalse(auth.verifySensitiveAction(session.userId, ADMIN_PIN))
    }

    @Test
    fun ownerPinSignInGivesBusinessWideViewThatCanSwitchBranches() = runBlocking {
        val businessId = setUpBusiness()
        // A wrong PIN is refused with its own message.
        assertEquals(
            LoginResult.Error("Incorrect administrator PIN."),
            auth.verifyCloudAdminPin(businessId, "1111", "owner@example.com", true, null),
        )

        // The last argument comes back unchanged as the session's offline trust expiry.
        val result = auth.verifyCloudAdminPin(businessId, ADMIN_PIN, "owner@example.com", true, 1_900_000_000_000)
        val owner = (result as LoginResult.Success).session
        assertTrue(owner.isBusinessOwner && owner.businessWideBranchAccess)
        assertEquals("cloud_account_offline", owner.loginMethod)
        assertEquals(1_900_000_000_000, owner.offlineTrustExpiresAt)

        // An owner session can switch between the all-branches view and a single branch, here the
        // active one.
        val all = branches.switchView(businessId, owner.userId, owner.role, "all", businessOwner = true)
        assertEquals("all", all.viewScope)
        val one = branches.switchView(businessId, owner.userId, owner.role, "branch", owner.activeBranchId, businessOwner = true)
        assertEquals("branch" to owner.activeBranchId, one.viewScope to one.viewBranchId)
    }

    @Test
    fun lockedSessionUnlocksWithPasswordOrPinOnly() = runBlocking {
        val businessId = setUpBusiness()
        val session = signIn(businessId, "owner", ADMIN_PASSWORD)

        // verifySensitiveAction accepts the account's password or its PIN, and refuses any other
        // value.
        assertTrue(auth.verifySensitiveAction(session.userId, ADMIN_PASSWORD))
        assertTrue(auth.verifySensitiveAction(session.userId, ADMIN_PIN))
        assertFalse(auth.verifySensitiveAction(session.userId, "1111"))
        // Refreshing the session keeps its active branch.
        assertEquals(session.activeBranchId, auth.refreshSession(session)?.activeBranchId)
    }

    @Test
    fun settingSavedIsReadBackAfterRestart() = runBlocking {
        val businessId = setUpBusiness()

        val saved = settings.saveGeneralPreferences(businessId, GeneralPreferences("USD", "DD/MM/YYYY"))
        assertEquals(SettingsSaveResult.Success, saved)
        assertEquals(SettingsSaveResult.Success, settings.saveAutoLockMinutes(businessId, 5))

        // A second SettingsRepository over the same database must read the saved values back from
        // what was persisted, not from the first instance.
        val reopened = SettingsRepository(context, db.businessDao(), db.userDao(), hasher, audit, auth)
        assertEquals(GeneralPreferences("USD", "DD/MM/YYYY"), reopened.generalPreferences(businessId))
        assertEquals(5, reopened.autoLockMinutes(businessId))
        // Saving settings marks the business row PENDING.
        assertEquals("PENDING", db.businessDao().getById(businessId)?.syncState)
    }

    @Test
    fun auditEntryIsLoggedRedactedAndListed() = runBlocking {
        val businessId = setUpBusiness()

        // The metadata carries a pin key next to an ordinary key, to show which values get
        // redacted.
        audit.log(
            businessId = businessId,
            eventType = "settings.updated",
            eventMessage = "Receipt footer changed",
            actorUsername = "owner",
            actionCode = "settings_change",
            entityType = "settings",
            metadataJson = """{"footer":"Thanks","pin":"4821"}""",
        )

        val page = audit.load(AuditFilter(businessId = businessId))
        val entry = page.rows.single { it.eventMessage == "Receipt footer changed" }
        // The pin value is replaced by [REDACTED], while the footer value is kept as written.
        assertTrue(entry.metadataJson.contains("\"pin\":\"[REDACTED]\""))
        assertTrue(entry.metadataJson.contains("\"footer\":\"Thanks\""))
        // matchingLogs counts every matching entry. It equals the row count because the default
        // page holds all of them here.
        assertEquals(page.rows.size, page.summary.matchingLogs)
        assertEquals(listOf(entry.id), audit.searchAllTime(businessId, "footer").map { it.id })

        // Filtering by both event type and actor leaves only this entry, so setup's own audit
        // entries do not match both.
        val filtered = audit.load(AuditFilter(businessId = businessId, eventType = entry.eventType, actorUsername = "owner"))
        assertEquals(listOf(entry.id), filtered.rows.map { it.id })
        val total = page.summary.matchingLogs
        // Pages are numbered from zero, so with one row per page, page total - 1 is the last page.
        // It can go back but not forward, and its row is the last row of the full listing, so both
        // listings use the same order.
        val lastPage = audit.load(AuditFilter(businessId = businessId, page = total - 1, pageSize = 1))
        assertEquals(1, lastPage.rows.size)
        assertTrue(lastPage.canGoBack && !lastPage.canGoForward)
        assertEquals(page.rows.last().id, lastPage.rows.single().id)
    }

    @Test
    fun onlyTheLastActiveAdministratorIsEligibleForRecovery() = runBlocking {
        val businessId = setUpBusiness()
        val admin = signIn(businessId, "owner", ADMIN_PASSWORD)
        createCashier(admin)

        // The username is matched after trimming and ignoring case, so OWNER with spaces finds
        // owner.
        val eligible = recovery.eligibility(businessId, " OWNER ")
        assertTrue(eligible.message, eligible.allowed)
        assertEquals(admin.userId, eligible.userId)
        // The cashier is not an administrator, so it is not eligible.
        assertFalse(recovery.eligibility(businessId, "kofi").allowed)
        val request = (recovery.createRequest(businessId, "owner") as RecoveryResult.Success).value
        // The active request is found again with Owner in a different case, and it targets the
        // administrator.
        assertEquals(request, recovery.activeRequest(businessId, "Owner"))
        assertEquals(admin.userId, request.targetUserId)

        // A copy of the administrator under a new id and username makes a second active admin.
        // After that the owner is no longer eligible, because recovery is only for the last active
        // administrator.
        db.userDao().insert(
            db.userDao().getById(admin.userId)!!.copy(id = "second-admin", username = "deputy")
        )
        assertFalse(recovery.eligibility(businessId, "owner").allowed)
    }

    /**
     * setUpBusiness sets the admin password and PIN, and created cashiers get the temporary
     * password.
     */
    private companion object {
        const val ADMIN_PASSWORD = "Owner#Pass2024"
        const val ADMIN_PIN = "4821"
        const val TEMP_PASSWORD = "Temp#Pass2024"
    }
}
