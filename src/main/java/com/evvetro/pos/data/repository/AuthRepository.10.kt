/*
 * Performs first-run onboarding from a setup form, on the IO dispatcher. It first checks that no
 * administrator exists and that the form passes validation, then writes the business settings and
 * an administrator account inside one Room transaction. Every outcome comes back as a success or
 * an error message rather than a thrown exception.
 */
package com.evvetro.pos.data.repository

import androidx.room.withTransaction
import com.evvetro.pos.data.local.PosDatabase
import com.evvetro.pos.data.local.constant.UserRole
import com.evvetro.pos.data.local.constant.UserSecurityPolicy
import com.evvetro.pos.data.local.dao.UserDao
import com.evvetro.pos.data.local.entity.SettingsEntity
import com.evvetro.pos.data.local.entity.UserEntity
import com.evvetro.pos.data.security.PasswordHasher
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class AuthRepository @Inject constructor(
    private val db: PosDatabase,
    private val userDao: UserDao
) {

    /**
     * Raw onboarding input; most text fields are trimmed when stored, while roundTo and password
     * are used exactly as given and username goes through normalizeUsername.
     */
    data class SetupForm(
        val businessName: String,
        val businessPhone: String = "",
        val businessEmail: String = "",
        val roundTo: String = "0.00",
        val receiptFooter: String = "Thank you for your business!",
        val adminName: String,
        val username: String,
        val password: String,
        val confirmPassword: String,
        val pin: String = ""
    )

    sealed interface SetupResult {
        data object Success : SetupResult
        data class Error(val message: String) : SetupResult
    }

    /** First-run onboarding: creates the business + administrator together. */
    suspend fun completeSetup(form: SetupForm): SetupResult = withContext(Dispatchers.IO) {
        // Checked before validation and before any write, so an already-configured workspace is
        // refused untouched.
        if (hasAdministrator()) {
            return@withContext SetupResult.Error(
                "This workspace is already configured. Sign in as an administrator to make changes."
            )
        }

        // A non-null result from validateSetup is the error message; null lets setup proceed.
        validateSetup(form)?.let { return@withContext SetupResult.Error(it) }

        return@withContext try {
            // Settings and administrator are written in one transaction, so if the user insert
            // fails, the settings row is not kept either.
            db.withTransaction {
                userDao.upsertSettings(
                    SettingsEntity(
                        businessName = form.businessName.trim(),
                        businessPhone = form.businessPhone.trim(),
                        businessEmail = form.businessEmail.trim(),
                        roundTo = form.roundTo,
                        receiptFooter = form.receiptFooter.trim()
                    )
                )

                // One salt is shared by the password hash and the PIN hash and is stored on the
                // user row.
                val salt = PasswordHasher.generateSalt()
                val hash = PasswordHasher.hashPassword(form.password, salt)
                // A PIN that is empty after trimming, such as "  ", yields a null pinHash.
                val pinHash = form.pin.trim().takeIf { it.isNotEmpty() }
                    ?.let { PasswordHasher.hashPin(it, salt) }

                userDao.insert(
                    UserEntity(
                        username = normalizeUsername(form.username),
                        passwordHash = hash,
                        salt = salt,
                        fullName = form.adminName.trim(),
                        role = UserRole.ADMIN,
                        pinHash = pinHash
                    )
                )
            }
            SetupResult.Success
        } catch (t:Throwable) {
            // Any thrown error becomes an Error result, using its message when it has one.
            SetupResult.Error(t.message ?: "Unable to complete setup. Please try again.")
        }
    }
}
