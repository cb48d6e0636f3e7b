package com.evvetro.pos.data.repository

import android.content.Context
import android.content.SharedPreferences
import com.evvetro.pos.data.cloud.CloudSyncKickBus
import com.evvetro.pos.data.local.dao.BusinessDao
import com.evvetro.pos.data.local.dao.UserDao
import com.evvetro.pos.data.local.entity.BusinessEntity
import com.evvetro.pos.security.CredentialHasher
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject

@Singleton
class SettingsRepository @Inject constructor(
    @ApplicationContext context: Context,
    private val businessDao: BusinessDao,
    private val userDao: UserDao,
    private val credentialHasher: CredentialHasher,
    private val auditRepository: AuditRepository
) {
    private val preferences: SharedPreferences = context.getSharedPreferences(
        PREFS_NAME,
        Context.MODE_PRIVATE
    )

    /**
     * The asset is read on first use, so a missing or malformed file throws there, not at
     * construction.
     */
    private val customizationCatalog by lazy {
        context.assets.open("customization-catalog.json").bufferedReader().use { JSONObject(it.readText()) }
    }

    private val _appearanceMode = MutableStateFlow(
        preferences.getString(KEY_APPEARANCE, "SYSTEM") ?: "SYSTEM"
    )
    val appearanceMode: StateFlow<String> = _appearanceMode.asStateFlow()

    private val _fontFamily = MutableStateFlow(
        preferences.getString(KEY_FONT_FAMILY, "SANS") ?: "SANS"
    )
    val fontFamily: StateFlow<String> = _fontFamily.asStateFlow()

    private val _textSize = MutableStateFlow(
        preferences.getString(KEY_TEXT_SIZE, "STANDARD") ?: "STANDARD"
    )
    val textSize: StateFlow<String> = _textSize.asStateFlow()
    private val _settingsRevision = MutableStateFlow(0L)
    val settingsRevision: StateFlow<Long> = _settingsRevision.asStateFlow()

    /**
     * Bumped on every successful save so observers can reload; it restarts at 0 in each process.
     */
    private fun changed() { _settingsRevision.value += 1L }

    /**
     * Flag and timestamp go in one edit so they are applied together; the sync kick comes after
     * the flag is set, so a sync started by it sees the pending state.
     */
    private fun markSharedSettingsPending(businessId: String) {
        preferences.edit()
            .putBoolean(sharedSyncPrefix(businessId) + "pending", true)
            .putLong(sharedSyncPrefix(businessId) + "updatedAt", System.currentTimeMillis())
            .apply()
        CloudSyncKickBus.request(businessId)
    }

    fun hasPendingSharedSettings(businessId: String): Boolean =
        preferences.getBoolean(sharedSyncPrefix(businessId) + "pending", false)

    fun sharedSettingsUpdatedAt(businessId: String): Long =
        preferences.getLong(sharedSyncPrefix(businessId) + "updatedAt", 0L)

    /**
     * Only the flag is cleared; updatedAt keeps the time of the last local change.
     */
    fun markSharedSettingsSynced(businessId: String) {
        preferences.edit().putBoolean(sharedSyncPrefix(businessId) + "pending", false).apply()
    }

    suspend fun loadBusiness(businessId: String): BusinessEntity? =
        businessDao.getById(businessId)

    /**
     * The sync kick and the revision bump run only after the update succeeds; on a missing
     * business, an invalid name or a failed write neither happens.
     */
    suspend fun saveBusinessProfile(form: BusinessProfileForm): SettingsSaveResult {
        val business = businessDao.getById(form.businessId)
            ?: return SettingsSaveResult.Error("Business profile is unavailable.")
        // The trimmed length is checked, so " A " (length 1 after trimming) is rejected.
        if (form.name.trim().length < 2) return SettingsSaveResult.Error("Enter a valid business name.")
        val now = System.currentTimeMillis()
        // Blank optional fields are stored as null, not as empty strings; syncState "PENDING"
        // marks the row for upload.
        val updated = business.copy(
            name = form.name.trim(), phone = form.phone.trim().ifBlank { null },
            email = form.email.trim().ifBlank { null }, address = form.address.trim().ifBlank { null },
            updatedAt = now, syncState = "PENDING"
        )
        return try {
            businessDao.update(updated)
            CloudSyncKickBus.request(form.businessId)
            changed()
            SettingsSaveResult.Success
        } catch (error: Exception) { SettingsSaveResult.Error("Business profile could not be saved.") }
    }

    fun businessProfilePresets(): List<BusinessProfilePreset> = BusinessProfilePreset.catalog

    // Falls back to the default profile when the stored code is missing or unknown.
    fun currentBusinessProfileCode(businessId: String): String =
        preferences.getString(profilePrefix(businessId) + "code", "general_retail")
            ?.takeIf { code -> BusinessProfilePreset.catalog.any { it.code == code } }
            ?: "general_retail"

    /**
     * Relies on currentBusinessProfileCode returning a catalog code; first throws
     * NoSuchElementException if even the "general_retail" fallback is absent from the catalog.
     */
    private fun inheritedProfile(businessId: String): BusinessProfilePreset =
        BusinessProfilePreset.catalog.first { it.code == currentBusinessProfileCode(businessId) }

    fun businessProfileConfigured(businessId: String): Boolean =
        preferences.getBoolean(profilePrefix(businessId) + "configured", false)

    companion object {
        private const val PREFS_NAME = "evvetro_pos_settings"
        private const val KEY_APPEARANCE = "appearance_mode"
        private const val KEY_FONT_FAMILY = "font_family"
        private const val KEY_TEXT_SIZE = "text_size"
    }
}
