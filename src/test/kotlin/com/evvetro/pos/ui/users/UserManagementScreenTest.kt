/*
 * Tests the user management screen under Robolectric against an app database built through
 * DatabaseModule. The repositories are wired by hand in dependency order: connection store and
 * audit first, then branch access, then auth, then user management, which also takes a settings
 * repository. Each test creates the business and its owner through initial setup and signs in. It
 * then either fills the new-user form on screen or creates an account directly and checks what the
 * screen allows. Outcomes are read back by signing in through AuthRepository or by counting rows
 * through the user DAO.
 */
package com.evvetro.pos.ui.users

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.evvetro.pos.data.cloud.CloudApiClient
import com.evvetro.pos.data.cloud.CloudConnectionStore
import com.evvetro.pos.data.local.constant.UserPermissions
import com.evvetro.pos.data.repository.AuditRepository
import com.evvetro.pos.data.repository.AuthRepository
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.BranchAccessRepository
import com.evvetro.pos.data.repository.LoginResult
import com.evvetro.pos.data.repository.SettingsRepository
import com.evvetro.pos.data.repository.SetupForm
import com.evvetro.pos.data.repository.SetupResult
import com.evvetro.pos.data.repository.UserAccountForm
import com.evvetro.pos.data.repository.UserManagementRepository
import com.evvetro.pos.data.repository.UserSaveResult
import com.evvetro.pos.di.DatabaseModule
import com.evvetro.pos.security.CredentialHasher
import com.evvetro.pos.ui.theme.EvveTroPOSTheme
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UserManagementScreenTest {
    @get:Rule
    val compose = createComposeRule()

    private val context = RuntimeEnvironment.getApplication()
    /**
     * JUnit 4 builds a new test class instance for every test method, so each test gets its own
     * database handle, which close() releases after the test.
     */
    private val db = DatabaseModule.provideAppDatabase(context)
    private val hasher = CredentialHasher()
    private val connections = CloudConnectionStore(context)
    private val audit = AuditRepository(db.auditDao(), connections)
    private val branches = BranchAccessRepository(db.branchDao(), db.branchAccessDao(), connections)
    private val auth = AuthRepository(
        db.businessDao(), db.userDao(), db.setupDao(), hasher, audit, branches, CloudApiClient(), connections,
    )
    /**
     * The settings repository is built inline around the same auth and audit instances, so every
     * repository here writes through one database.
     */
    private val users = UserManagementRepository(
        db.userDao(), hasher, auth, SettingsRepository(context, db.businessDao(), db.userDao(), hasher, audit, auth), audit, branches,
    )

    @After
    fun close() = db.close()

    /**
     * The casts throw if setup or login does not succeed, so a broken first-run flow fails the
     * test here rather than later on screen.
     */
    private fun owner(): AuthSession = runBlocking {
        val setup = auth.createInitialSetup(
            SetupForm(
                businessName = "Corner Shop", adminName = "Ama Owner", username = "owner",
                password = OWNER_PASSWORD, confirmPassword = OWNER_PASSWORD, pin = OWNER_PIN,
            )
        ) as SetupResult.Success
        (auth.login(setup.business.id, "owner", OWNER_PASSWORD) as LoginResult.Success).session
    }

    /** Fills the new-user form as the owner, with the owner's approval, and saves it. */
    private fun createThroughScreen(session: AuthSession, username: String, untick: List<String> = emptyList()) {
        compose.setContent {
            EvveTroPOSTheme(darkTheme = false) { UserManagementScreen(session = session, repo = users, onBack = {}) }
        }
        // The "(you)" suffix marks the signed-in user's row. Waiting for it ensures the user list
        // has loaded before the form is opened.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Ama Owner (you)")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("New user").performClick()
        compose.onNodeWithText("Full name").performTextInput("Kofi Cashier")
        compose.onNodeWithText("Username").performTextInput(username)
        compose.onNodeWithText("Temporary password").performTextInput(TEMP_PASSWORD)
        // Each label toggles a permission checkbox. Scrolling comes first because the form is
        // taller than the test window and the node must be on screen to take the click.
        untick.forEach { compose.onNodeWithText(it).performScrollTo().performClick() }
        // The save needs a second person's approval. The owner's username and PIN fill that role,
        // so the same account both creates the user and approves it.
        compose.onNodeWithText("Manager/Admin username").performScrollTo().performTextInput("owner")
        compose.onNodeWithText("Manager/Admin PIN or password").performScrollTo().performTextInput(OWNER_PIN)
        compose.onNodeWithText("Reason").performScrollTo().performTextInput("New staff member")
        compose.onNodeWithText("Save").performScrollTo().performClick()
    }

    @Test
    fun cashierCreatedWithTwoPermissionsSignsInWithThem() {
        val session = owner()
        // These six permissions are ticked by default for the cashier role. Unticking them should
        // leave exactly the two checked at the end of this test.
        val cashierDefaultsToDrop = listOf(
            "View products", "View sales history", "Hold sales", "Resume held sales", "View customers", "View credit accounts",
        )
        createThroughScreen(session, "kofi", cashierDefaultsToDrop)
        // No role is picked on the form, so its default applies. The new row shows the username
        // with an @ prefix and the role CASHIER once the save completes.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("@kofi • CASHIER")).fetchSemanticsNodes().isNotEmpty() }

        // Signing in with the temporary password proves the account was stored with that
        // credential. The session's permission set shows what the form actually saved.
        val signedIn = runBlocking { auth.login(session.businessId, "kofi", TEMP_PASSWORD) }
        assertTrue("$signedIn", signedIn is LoginResult.Success)
        assertEquals(setOf("auth.login", "sales.create"), (signedIn as LoginResult.Success).session.permissions)
    }

    @Test
    fun duplicateUsernameIsRefused() {
        val session = owner()
        // "Owner" differs from the existing "owner" only in letter case, yet the screen must
        // reject it as taken.
        createThroughScreen(session, "Owner")
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasText("That username is already in use.")).fetchSemanticsNodes().isNotEmpty()
        }
        // Only the owner's row exists afterwards, so the refused save wrote nothing.
        assertEquals(1, runBlocking { db.userDao().getUsers(session.businessId) }.size)
    }

    @Test
    fun managerWhoManagesUsersCannotOpenAnAdministratorAccount() {
        val owner = owner()
        val manager = runBlocking {
            // The manager is created directly through the repository, not the screen. It gets the
            // role defaults plus the view and manage users permissions, with the owner approving
            // by PIN.
            val created = users.createUser(
                owner,
                UserAccountForm(
                    businessId = owner.businessId, displayName = "Mina Manager", username = "mina", role = "MANAGER",
                    isActive = true, password = TEMP_PASSWORD,
                    permissions = UserPermissions.defaultsForRole("MANAGER") + UserPermissions.VIEW_USERS + UserPermissions.MANAGE_USERS,
                    branchIds = owner.operationalBranchIds, approvalUsername = "owner", approvalCredential = OWNER_PIN,
                    approvalReason = "New manager",
                ),
            )
            assertTrue("$created", created is UserSaveResult.Success)
            (auth.login(owner.businessId, "mina", TEMP_PASSWORD) as LoginResult.Success).session
        }
        compose.setContent {
            EvveTroPOSTheme(darkTheme = false) { UserManagementScreen(session = manager, repo = users, onBack = {}) }
        }
        // As the manager, clicking the owner's row must not open an editor, while clicking the
        // manager's own row must open one.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Ama Owner")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Ama Owner").performClick()
        compose.onNodeWithText("Edit Ama Owner").assertDoesNotExist()
        compose.onNodeWithText("Mina Manager (you)").performClick()
        compose.onNodeWithText("Edit Mina Manager").assertExists()
    }

    private companion object {
        const val OWNER_PASSWORD = "Owner#Pass2024"
        const val OWNER_PIN = "4821"
        const val TEMP_PASSWORD = "Temp#Pass2024"
    }
}
