/*
 * Round-trips business and user rows through the Room DAOs, using a database from DaoTestData that
 * is closed after each test. The first test edits and then deactivates the seeded business. The
 * second adds a cashier with permissions and follows the sign-in bookkeeping in order: a failed
 * attempt with a lockout, a successful login that clears it, and a stored offline verifier.
 */
package com.evvetro.pos.data.local.dao

import com.evvetro.pos.data.local.dao.DaoTestData.BUSINESS
import com.evvetro.pos.data.local.dao.DaoTestData.NOW
import com.evvetro.pos.data.local.dao.DaoTestData.USER
import com.evvetro.pos.data.local.entity.UserEntity
import com.evvetro.pos.data.local.entity.UserPermissionEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BusinessUserDaoTest {
    /**
     * JUnit creates a new instance for each test method, so each test opens its own database.
     */
    private val db = DaoTestData.open()

    @After
    fun close() = db.close()

    @Test
    fun businessIsReadBackAndDisablingHidesIt() = runBlocking {
        DaoTestData.seed(db)
        val business = db.businessDao().getById(BUSINESS)!!
        assertEquals("Corner Shop", business.name)
        // Every editable column gets a new value, so an update that skipped a column would make
        // the equality below fail.
        val edited = business.copy(
            name = "Corner Shop Ltd", phone = "0244000000", email = "shop@example.com", address = "Osu, Accra",
            currencyCode = "USD", createdAt = NOW - 5, updatedAt = NOW + 1, syncState = "SYNCED",
        )
        db.businessDao().update(edited)
        assertEquals(listOf(edited), db.businessDao().getActiveBusinesses())

        db.businessDao().update(edited.copy(isActive = false))
        // A deactivated business is hidden from both lookups, but countBusinesses still counts it,
        // so deactivation keeps the row instead of deleting it.
        assertNull(db.businessDao().getById(BUSINESS))
        assertEquals(emptyList<Any>(), db.businessDao().getActiveBusinesses())
        assertEquals(1, db.businessDao().countBusinesses())
    }

    @Test
    fun userWithPermissionsIsFoundByUsernameAndKeepsSignInState() = runBlocking {
        DaoTestData.seed(db)
        val users = db.userDao()
        val cashier = UserEntity(
            id = "user-cashier", businessId = BUSINESS, username = "kofi", displayName = "Kofi",
            passwordHash = "hash", pinHash = "pin-hash", role = "CASHIER", credentialState = "TEMPORARY:1",
            cloudRecordId = "cloud-7", createdAt = NOW, updatedAt = NOW + 1, syncState = "SYNCED",
        )
        users.insert(cashier)
        users.upsertPermissions(
            listOf(
                UserPermissionEntity("user-cashier", "sales.create", true),
                UserPermissionEntity("user-cashier", "auth.login", true),
                UserPermissionEntity("user-cashier", "users.manage", false),
            )
        )

        // The padded, differently-cased " Kofi " still finds the user stored as kofi, so the
        // lookup trims and ignores case.
        assertEquals(cashier, users.getByUsername(BUSINESS, " Kofi "))
        // Permissions come back ordered by key, not by insertion order, and a denied permission
        // (allowed = false) is still stored and returned.
        assertEquals(
            listOf("auth.login" to true, "sales.create" to true, "users.manage" to false),
            users.getPermissions("user-cashier").map { it.permissionKey to it.allowed },
        )
        // The seeded admin is listed before the cashier.
        assertEquals(listOf(USER, "user-cashier"), users.getUsers(BUSINESS).map { it.id })
        assertEquals(USER, users.getActiveAdmin(BUSINESS)?.id)
        assertEquals(1, users.countActiveAdmins(BUSINESS))

        // Records 5 failed attempts, the last at NOW + 10, with a lock until NOW + 900_000 (15
        // minutes after NOW).
        users.recordFailedLogin("user-cashier", 5, NOW + 10, NOW + 900_000)
        assertEquals(Triple(5, NOW + 10, NOW + 900_000), users.getById("user-cashier")!!.run { Triple(failedLoginAttempts, lastFailedLoginAt, lockedUntil) })
        // A successful login resets the attempts to 0, clears lockedUntil and sets lastLoginAt to
        // NOW + 20.
        users.markSuccessfulLogin("user-cashier", NOW + 20)
        val signedIn = users.getById("user-cashier")!!
        assertEquals(Triple(0, null, NOW + 20), Triple(signedIn.failedLoginAttempts, signedIn.lockedUntil, signedIn.lastLoginAt))

        // The whole row is compared with the signed-in copy, so storing the verifier may change
        // only these eight cloud columns.
        users.storeUnifiedOfflineVerifier("user-cashier", "unified_identity", 3, true, "a1b2", "c3d4", 120_000, NOW + 30, NOW + 40)
        assertEquals(
            signedIn.copy(
                cloudCredentialAuthority = "unified_identity", cloudPasswordVersion = 3, cloudMustChangePassword = true,
                cloudVerifierSaltHex = "a1b2", cloudVerifierHashHex = "c3d4", cloudVerifierIterations = 120_000,
                cloudVerifierExpiresAt = NOW + 30, cloudVerifiedAt = NOW + 40,
            ),
            users.getById("user-cashier"),
        )
    }
}
