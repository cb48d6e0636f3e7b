package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.dao.BusinessDao
import com.evvetro.pos.data.local.dao.SetupDao
import com.evvetro.pos.data.local.entity.BusinessEntity
import com.evvetro.pos.data.local.entity.UserEntity
import com.evvetro.pos.security.CredentialHasher
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class AuthRepository @Inject constructor(
    private val businessDao: BusinessDao,
    private val setupDao: SetupDao,
    private val credentialHasher: CredentialHasher,
    private val auditRepository: AuditRepository,
) {
    // Validates the submitted form, creates the first business and its administrator account,
    // hashes the secrets off the main dispatcher, writes an audit entry, and wipes the plain
    // secret buffers.
    suspend fun createInitialSetup(form: SetupForm): SetupResult {
        // Validation and the setup check return before any secret is copied into a char array, so
        // these early exits leave nothing to wipe.
        validateSetup(form)?.let { return SetupResult.Error(it) }

        // Setup runs only once per device. Any existing business makes later calls fail instead of
        // adding a second one.
        if (businessDao.countBusinesses() > 0) {
            return SetupResult.Error("This device has already been set up.")
        }

        // One timestamp is shared by the created and updated times of both rows, so they match
        // exactly.
        val now = System.currentTimeMillis()
        val businessId = UUID.randomUUID().toString()
        val userId = UUID.randomUUID().toString()
        val adminUsername = normalizeUsername(form.username)
        val businessPassword = form.password.toCharArray()
        // A blank PIN means the administrator has no PIN.
        val pinChars = form.pin.trim().takeIf { it.isNotEmpty() }?.toCharArray()
        val adminName = form.adminName.trim()
        try {
            // Hashing runs on the Default dispatcher, which keeps this CPU-heavy work off the
            // caller's thread.
            val passwordHash = withContext(Dispatchers.Default) {
                credentialHasher.hash(businessPassword)
            }
            val pinHash = pinChars?.let { pin ->
                withContext(Dispatchers.Default) {
                    credentialHasher.hash(pin)
                }
            }
            val business = BusinessEntity(
                id = businessId,
                name = form.businessName.trim(),
                phone = form.businessPhone.trim().ifBlank { null },
                email = form.businessEmail.trim().ifBlank { null },
                address = form.businessAddress.trim().ifBlank { null },
                currency = "GHS",
                createdAtEpochMillis = now,
                updatedAtEpochMillis = now,
            )
            val user = UserEntity(
                id = userId,
                businessId = businessId,
                username = adminUsername,
                fullName = adminName,
                passwordHash = passwordHash,
                pinHash = pinHash,
                role = "ADMIN",
                createdAtEpochMillis = now,
                updatedAtEpochMillis = now,
            )
            setupDao.createInitialBusiness(business, user)
            auditRepository.log(
                businessId = business.id,
                action = "business.setup",
                description = "Initial business and administrator account created",
                actorUserId = user.id,
                actorName = user.username,
                source = "initial_setup",
                referenceType = "business",
                referenceId = business.id,
            )
            // Returns the normalized username, which may differ from what was typed.
            return SetupResult.Success(business, adminUsername)
        } catch (e: Exception) {
            // Failures in hashing, saving or the audit write all give the same generic message.
            return SetupResult.Error("Setup could not be saved. Please try again.")
        } finally {
            // Runs on success and on failure, so the password and PIN copies are always cleared.
            businessPassword.fill('\u0000')
            pinChars?.fill('\u0000')
        }
    }
}
