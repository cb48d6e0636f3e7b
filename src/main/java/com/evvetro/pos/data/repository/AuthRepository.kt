package com.evvetro.pos.data.repository

import com.evvetro.pos.data.cloud.CloudApiClient
import com.evvetro.pos.data.cloud.CloudConnectionStore
import com.evvetro.pos.data.local.dao.BusinessDao
import com.evvetro.pos.data.local.dao.SetupDao
import com.evvetro.pos.data.local.dao.UserDao
import com.evvetro.pos.security.CredentialHasher
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AuthRepository @Inject constructor(
    private val businessDao: BusinessDao,
    private val userDao: UserDao,
    private val setupDao: SetupDao,
    internal val credentialHasher: CredentialHasher,
    private val auditRepository: AuditRepository,
    private val branchAccessRepository: BranchAccessRepository,
    private val cloudApiClient: CloudApiClient,
    private val cloudConnectionStore: CloudConnectionStore,
) {
    private val pendingUnifiedPasswordSecrets = mutableMapOf<String, String>()

    companion object {
        const val ROLE_ADMIN = "ADMIN"
        // One message covers both fields, so the text does not reveal which one was wrong.
        private const val INVALID_CREDENTIALS = "Invalid username or password."
        // Anchored and "+", so a username must be non-empty and use only ASCII letters, digits,
        // dots, underscores and hyphens.
        private val USERNAME_PATTERN = Regex("^[A-Za-z0-9._-]+$")
    }

    // Loads the active businesses and reports a first launch when no business exists at all.
    suspend fun bootstrap(): BootstrapResult {
        val businesses = businessDao.getActiveBusinesses()
        // With only inactive businesses, the list comes back empty but isFirstLaunch stays false,
        // so an empty list alone does not mean first launch.
        return BootstrapResult(
            isFirstLaunch = businessDao.countBusinesses() == 0,
            businesses = businesses,
        )
    }

}
