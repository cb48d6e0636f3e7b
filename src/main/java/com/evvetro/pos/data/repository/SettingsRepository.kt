/*
 * Reads, validates and writes a point-of-sale app's settings: business profile and currency,
 * receipts, sales and return policy, operations, finance, security, modules, and per-page layouts
 * for each user. Most save methods stage keys in one editor, then call markSharedSettingsPending
 * when the keys are shared by the business, and call changed() so collectors of settingsRevision
 * reload. decorateBusinessCloudPayload turns the stored values into an outgoing sync payload.
 * applyBusinessCloudSettings validates and writes an incoming one, clears the pending flag and
 * refreshes BusinessFormatting and BusinessPolicyRuntime. Profile presets write recommended values
 * and keep a baseline for each key, so a later run that preserves edits can tell a user's change
 * from an old recommendation. changeOwnSecurity works with AuthRepository, CredentialHasher,
 * UserDao and AuditRepository to change a user's own password or PIN.
 */
package com.evvetro.pos.data.repository

import android.content.Context
import android.content.SharedPreferences
import com.evvetro.pos.data.cloud.CloudApiException
import com.evvetro.pos.data.cloud.CloudSyncKickBus
import com.evvetro.pos.data.cloud.PageCustomizationContract
import com.evvetro.pos.data.local.constant.UserSecurityPolicy
import com.evvetro.pos.data.local.dao.BusinessDao
import com.evvetro.pos.data.local.dao.UserDao
import com.evvetro.pos.data.local.entity.BusinessEntity
import com.evvetro.pos.security.CredentialHasher
import com.evvetro.pos.util.BusinessFormatting
import com.evvetro.pos.util.BusinessPolicyRuntime
import com.evvetro.pos.util.InventoryTwinContract
import com.evvetro.pos.util.Money
import com.evvetro.pos.util.ReturnApprovalRule
import dagger.hilt.android.qualifiers.ApplicationContext
import java.nio.charset.StandardCharsets
import java.util.Base64
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * All settings share one SharedPreferences file. Keys are namespaced by businessId, and per-user
 * keys also by userId.
 * Per-business settings live under prefixed keys. Save methods validate before writing anything.
 * Read methods clamp or fall back to defaults.
 * Lists are stored as comma-joined strings under per-page prefixes. Reads and saves pass them
 * through the same allowed-key normalization.
 */
@Singleton
class SettingsRepository @Inject constructor(
    @ApplicationContext context: Context,
    private val businessDao: BusinessDao,
    private val userDao: UserDao,
    private val credentialHasher: CredentialHasher,
    private val auditRepository: AuditRepository,
    private val authRepository: AuthRepository
) {
    /**
     * MODE_PRIVATE keeps the file to this app. Every business, every user and the device-wide
     * appearance keys share this one instance, so key prefixes are the only thing that keeps their
     * values apart. An apply() made anywhere in the class is visible to later reads at once, even
     * before it reaches disk.
     */
    private val preferences: SharedPreferences = context.getSharedPreferences(
        PREFS_NAME,
        Context.MODE_PRIVATE
    )

    /**
     * Parsed from the bundled asset on first access and then kept for the life of the singleton. A
     * missing asset or malformed JSON throws at that first access. In applyBusinessProfilePreset
     * the access sits outside the try block, so the exception reaches the caller, while
     * saveBusinessPageCustomization turns it into an Error result.
     */
    private val customizationCatalog by lazy {
        context.assets.open("customization-catalog.json").bufferedReader().use { JSONObject(it.readText()) }
    }

    /**
     * The three appearance flows are seeded once from storage when the singleton is built.
     * Afterwards only setAppearance, setFontFamily and setTextSize update them in this class. Each
     * writes storage first and then the flow, so collectors see the new value without re-reading
     * preferences.
     */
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
    /**
     * A change counter, not a timestamp: it starts at 0 in every process and each changed() call
     * adds 1. Collectors should treat any new value as a cue to re-read settings; the number
     * itself means nothing across restarts.
     */
    private val _settingsRevision = MutableStateFlow(0L)
    val settingsRevision: StateFlow<Long> = _settingsRevision.asStateFlow()

    /**
     * Called after most successful writes, including resets and cloud applies. It is not called by
     * the remembered section, route and tab writes, the pending-receiving drafts, the cached
     * licence snapshot or markSharedSettingsSynced, so observers are not woken for those.
     */
    private fun changed() { _settingsRevision.value += 1L }

    /**
     * Flags this business as holding local edits the cloud has not yet received: it sets the
     * pending flag, stamps updatedAt with wall-clock milliseconds, and asks CloudSyncKickBus to
     * start a sync. apply() updates the in-memory map at once, so a sync that starts straight away
     * already reads the flag even if the disk write is still running.
     */
    private fun markSharedSettingsPending(businessId: String) {
        preferences.edit()
            .putBoolean(sharedSyncPrefix(businessId) + "pending", true)
            .putLong(sharedSyncPrefix(businessId) + "updatedAt", System.currentTimeMillis())
            .apply()
        CloudSyncKickBus.request(businessId)
    }

    /**
     * False for a business that was never edited, and again after markSharedSettingsSynced or
     * applyBusinessCloudSettings clears the flag.
     */
    fun hasPendingSharedSettings(businessId: String): Boolean =
        preferences.getBoolean(sharedSyncPrefix(businessId) + "pending", false)

    /**
     * 0 when no local edit has been flagged. Clearing the pending flag leaves this timestamp as it
     * was, so it records the last local edit, not the last sync.
     */
    fun sharedSettingsUpdatedAt(businessId: String): Long =
        preferences.getLong(sharedSyncPrefix(businessId) + "updatedAt", 0L)

    /**
     * Clears only the pending flag; the next save that calls markSharedSettingsPending sets it
     * again.
     */
    fun markSharedSettingsSynced(businessId: String) {
        preferences.edit().putBoolean(sharedSyncPrefix(businessId) + "pending", false).apply()
    }

    suspend fun loadBusiness(businessId: String): BusinessEntity? =
        businessDao.getById(businessId)

    /**
     * Writes the business row through BusinessDao rather than preferences and marks that row
     * syncState PENDING. It kicks CloudSyncKickBus directly instead of going through
     * markSharedSettingsPending, so a profile save leaves the shared-settings pending flag
     * unchanged.
     */
    suspend fun saveBusinessProfile(form: BusinessProfileForm): SettingsSaveResult {
        val business = businessDao.getById(form.businessId)
            ?: return SettingsSaveResult.Error("Business profile is unavailable.")
        // The name is checked after trimming: ' A ' fails and 'AB' passes. Phone, email and
        // address are not checked.
        if (form.name.trim().length < 2) return SettingsSaveResult.Error("Enter a valid business name.")
        val now = System.currentTimeMillis()
        // Blank phone, email or address become null, not empty strings, so clearing a field in the
        // form removes the stored value.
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
     * first{} cannot fail while currentBusinessProfileCode returns only codes found in the catalog
     * or 'general_retail'. That default code must stay in BusinessProfilePreset.catalog; otherwise
     * this throws NoSuchElementException for every business without a stored code.
     */
    private fun inheritedProfile(businessId: String): BusinessProfilePreset =
        BusinessProfilePreset.catalog.first { it.code == currentBusinessProfileCode(businessId) }

    /**
     * Set to true by applyBusinessProfilePreset. It is also set from the payload's
     * operatingProfileConfigured flag (default true) when a cloud payload names a known profile.
     */
    fun businessProfileConfigured(businessId: String): Boolean =
        preferences.getBoolean(profilePrefix(businessId) + "configured", false)

    /**
     * Null until a role has been cached on this device. A missing subscription reads as
     * "inactive"; nothing here verifies a licence.
     */
    fun getCachedSession(): CachedSession? {
        val role = preferences.getString(KEY_CACHED_ROLE, null) ?: return null
        return CachedSession(role, preferences.getString(KEY_CACHED_SUBSCRIPTION, null) ?: "inactive")
    }

    /**
     * Writes only the subscription half of the cached session. getCachedSession still returns null
     * until the role key exists, and no method in this class writes that key.
     */
    fun refreshCachedLicenseSnapshot(subscription: String) {
        preferences.edit().putString(KEY_CACHED_SUBSCRIPTION, subscription).apply()
    }

    /**
     * Writes a preset's recommended settings for one business and, for page layouts and the Sales
     * view mode, for one user. Every put is staged in one editor that is applied at the end, so an
     * unknown preset code, or a catalog lookup that throws, writes nothing. The result counts each
     * key write as applied or skipped, once per write.
     */
    fun applyBusinessProfilePreset(
        businessId: String,
        userId: String,
        profileCode: String,
        preserveExisting: Boolean
    ): BusinessProfileApplyResult {
        val preset = BusinessProfilePreset.catalog.firstOrNull { it.code == profileCode }
            ?: return BusinessProfileApplyResult.Error("Choose a valid business profile.")

        val editor = preferences.edit()
        // Baseline keys embed the full target key, for example
        // business.profile.b1.baseline.operations.b1.expiryAlertDays, so a business holds at most
        // one baseline per setting.
        val baselinePrefix = "${profilePrefix(businessId)}baseline."
        var applied = 0
        var skipped = 0

        // Reads a stored value of any type through getAll and renders it as text. An Int 60, a
        // Boolean true and a String '60' can then be compared with a recorded baseline string.
        // Returns null when the key is absent.
        fun currentString(key: String): String? {
            return when (val value = preferences.all[key] ?: return null) {
                is Boolean -> value.toString()
                else -> value.toString()
            }
        }

        fun recommendedString(value: Any): String = when (value) {
            is Boolean -> value.toString()
            else -> value.toString()
        }

        // When preserving, an existing value is only overwritten if it still equals the
        // recommendation recorded the last time a profile was applied.
        fun shouldApply(key: String): Boolean {
            if (!preserveExisting || !preferences.contains(key)) return true
            // A key that exists but has no recorded baseline counts as the user's own value, so it
            // is kept when preserving.
            val previousRecommendation = preferences.getString("$baselinePrefix$key", null)
                ?: return false
            val current = currentString(key)
            // Numbers are also compared as doubles, so a stored '5.0' matches a baseline of '5'.
            // Example: baseline '5' and current '5.0' give 5.0 == 5.0, so the key is overwritten;
            // current '8' is skipped.
            return current == previousRecommendation ||
                current?.toDoubleOrNull()?.let { it == previousRecommendation.toDoubleOrNull() } == true
        }

        fun recordBaseline(key: String, value: Any) {
            editor.putString("$baselinePrefix$key", recommendedString(value))
        }

        // putString, putBoolean and putInt differ only in the editor call, so each key keeps the
        // type its readers expect: getInt for expiry alert days, getBoolean for flags and
        // getString for the rest. Writing a key with the wrong type would make its typed getter
        // throw ClassCastException.
        fun putString(key: String, value: String) {
            if (shouldApply(key)) {
                editor.putString(key, value)
                applied++
            } else {
                skipped++
            }
            // The baseline is recorded even when the write is skipped. A user value that differed
            // from the old recommendation will normally differ from the new one too, so it stays
            // protected on the next preserving run.
            recordBaseline(key, value)
        }

        fun putBoolean(key: String, value: Boolean) {
            if (shouldApply(key)) {
                editor.putBoolean(key, value)
                applied++
            } else {
                skipped++
            }
            recordBaseline(key, value)
        }

        fun putInt(key: String, value: Int) {
            if (shouldApply(key)) {
                editor.putInt(key, value)
                applied++
            } else {
                skipped++
            }
            recordBaseline(key, value)
        }

        // The typed preset fields are written first; the catalog's recommended block below covers
        // several of the same keys through sharedProfileBaselineKeys. shouldApply reads stored
        // state, not the editor, so both passes decide alike, and the later put and baseline win.
        preset.lowStockThreshold?.let { putString("${operationsPrefix(businessId)}defaultLowStockThreshold", it.toString()) }
        preset.expiryAlertDays?.let { putInt("${operationsPrefix(businessId)}expiryAlertDays", it) }
        preset.allowDiscounts?.let { putBoolean("sales.$businessId.policy.allowDiscounts", it) }
        // Sets both the business-wide Sales key and this user's Sales page key to the preset's
        // mode.
        preset.salesProductViewMode?.let { mode ->
            putString("sales.$businessId.product_view_mode", mode)
            putString(salesPageUserPrefix(businessId, userId) + "products.view_mode", mode)
        }
        preset.requireSupervisorCredential?.let { putBoolean("${securityPrefix(businessId)}requireSupervisorCredential", it) }
        preset.requireReason?.let { putBoolean("${securityPrefix(businessId)}requireReason", it) }

        // Page lists are filtered to the page's allowed keys and de-duplicated. A list that ends
        // up empty writes nothing, so the page keeps its saved list or its default.
        preset.dashboardKpis?.filter { it in DashboardPagePreferences.allowedKpis }?.distinct()
            ?.takeIf { it.isNotEmpty() }?.let {
                putString(pageUserPrefix(businessId, userId, "dashboard") + "kpis.items", it.joinToString(","))
            }
        preset.dashboardPanels?.filter { it in DashboardPagePreferences.allowedPanels }?.distinct()
            ?.takeIf { it.isNotEmpty() }?.let {
                putString(pageUserPrefix(businessId, userId, "dashboard") + "panels.items", it.joinToString(","))
            }
        preset.inventoryKpis?.filter { it in InventoryPagePreferences.allowedKpis }?.distinct()
            ?.takeIf { it.isNotEmpty() }?.let {
                putString(pageUserPrefix(businessId, userId, "inventory") + "kpis.items", it.joinToString(","))
            }
        // Inventory columns are the exception: an empty filtered list is still written, and
        // 'product' is put first when it is missing. Example, assuming 'sku' is allowed:
        // ['sku','product','sku'] gives 'sku,product', ['sku'] gives 'product,sku', and [] gives
        // 'product'.
        preset.inventoryColumns?.filter { it in InventoryPagePreferences.allowedTableColumns }?.distinct()
            ?.let { columns -> (if ("product" in columns) columns else listOf("product") + columns).distinct() }
            ?.let { putString(pageUserPrefix(businessId, userId, "inventory") + "table.columns", it.joinToString(",")) }
        // The default tab is written only when it is an allowed tab; otherwise the stored default
        // tab stays.
        preset.inventoryDefaultTab?.takeIf { it in InventoryPagePreferences.allowedTabs }?.let {
            putString(pageUserPrefix(businessId, userId, "inventory") + "selected.default_tab", it)
        }
        // Each tab list also writes its default tab: the preset's default when it survived
        // filtering, otherwise the first kept tab. Example: kept tabs ['a','b'] with preset
        // default 'c' give default 'a'. The Credit and Supplier tabs below follow the same rule.
        preset.reportTabs?.filter { it in ReportsPagePreferences.allowedTabs }?.distinct()
            ?.takeIf { it.isNotEmpty() }?.let {
                putString(pageUserPrefix(businessId, userId, "reports") + "tabs.items", it.joinToString(","))
                putString(
                    pageUserPrefix(businessId, userId, "reports") + "tabs.default",
                    preset.reportDefaultTab?.takeIf { tab -> tab in it } ?: it.first(),
                )
            }
        preset.creditTabs?.filter { it in CreditPagePreferences.allowedTabs }?.distinct()
            ?.takeIf { it.isNotEmpty() }?.let {
                putString(pageUserPrefix(businessId, userId, "credit") + "tabs.items", it.joinToString(","))
                putString(
                    pageUserPrefix(businessId, userId, "credit") + "tabs.default",
                    preset.creditDefaultTab?.takeIf { tab -> tab in it } ?: it.first(),
                )
            }
        preset.supplierTabs?.filter { it in SupplierPagePreferences.allowedTabs }?.distinct()
            ?.takeIf { it.isNotEmpty() }?.let {
                putString(pageUserPrefix(businessId, userId, "suppliers") + "tabs.items", it.joinToString(","))
                putString(
                    pageUserPrefix(businessId, userId, "suppliers") + "tabs.default",
                    preset.supplierDefaultTab?.takeIf { tab -> tab in it } ?: it.first(),
                )
            }

        // getJSONObject throws JSONException when the catalog has no entry for this profile or no
        // recommended block. That happens before the try below, so the caller gets the exception
        // and the staged edits are dropped.
        val recommended = customizationCatalog
            .getJSONObject("profiles")
            .getJSONObject(preset.code)
            .getJSONObject("recommended")
        // Converts catalog values by JSON type. Booleans stay booleans. Numbers become an Int only
        // for expiry alert days and a string for everything else. Strings are stored as given,
        // except the product display mode, which is upper-cased to match local view-mode values.
        // Keys the profile does not recommend are left alone.
        sharedProfileBaselineKeys(businessId).forEach { (sharedKey, localKey) ->
            if (recommended.has(sharedKey)) {
                when (val value = recommended.get(sharedKey)) {
                    is Boolean -> putBoolean(localKey, value)
                    is Number -> {
                        if (sharedKey == "inventory.expiry_alert_days") {
                            putInt(localKey, value.toInt())
                        } else {
                            putString(localKey, value.toString())
                        }
                    }
                    is String -> putString(
                        localKey,
                        if (sharedKey == "sales.product_display_mode") value.uppercase(Locale.ROOT) else value,
                    )
                }
            }
        }

        // Unlike recommended, every key in capabilityKeys must exist in this block: getBoolean
        // throws JSONException for a missing one, which aborts before anything is applied.
        val capabilities = customizationCatalog
            .getJSONObject("profiles")
            .getJSONObject(preset.code)
            .getJSONObject("capabilities")
        val capabilityKeys = mapOf(
            "module.customers" to "${modulePrefix(businessId)}customers",
            "module.credit" to "${modulePrefix(businessId)}credit",
            "module.suppliers" to "${modulePrefix(businessId)}suppliers",
            "pricing.wholesale" to "${capabilityPrefix(businessId)}pricing.wholesale",
            "pricing.pack" to "${capabilityPrefix(businessId)}pricing.pack",
            "pricing.box" to "${capabilityPrefix(businessId)}pricing.box",
            "inventory.batch_tracking" to "${capabilityPrefix(businessId)}batchTracking",
            "inventory.expiry_tracking" to "${capabilityPrefix(businessId)}expiryTracking",
        )
        capabilityKeys.forEach { (sharedKey, localKey) ->
            val enabled = capabilities.getBoolean(sharedKey)
            // When preserving, a capability the profile turns off is left on if it is currently on
            // or was never stored (getBoolean defaults to true), though its baseline is still
            // recorded. Turning a capability on, or applying without preserve, goes through
            // putBoolean and shouldApply as usual.
            if (preserveExisting && !enabled && preferences.getBoolean(localKey, true)) {
                skipped++
                recordBaseline(localKey, enabled)
            } else {
                putBoolean(localKey, enabled)
            }
        }

        // The profile code, configured flag and timestamp go into the same editor as the
        // recommendations, so they reach storage together in one apply().
        return try {
            editor
                .putString("${profilePrefix(businessId)}code", preset.code)
                .putBoolean("${profilePrefix(businessId)}configured", true)
                .putLong("${profilePrefix(businessId)}lastAppliedAt", System.currentTimeMillis())
                .apply()
            // Read back straight after apply(). The in-memory map already holds the new values, so
            // the runtime thresholds follow the applied profile at once.
            val operations = operationsPreferences(businessId)
            BusinessPolicyRuntime.configure(operations.expiryAlertDays, operations.defaultLowStockThreshold)
            markSharedSettingsPending(businessId)
            changed()
            BusinessProfileApplyResult.Success(preset, applied, skipped)
        } catch (exception: Exception) {
            BusinessProfileApplyResult.Error(
                "Business profile recommendations could not be applied.",
            )
        }
    }
    private fun profilePrefix(businessId: String): String = "business.profile.$businessId."

    /**
     * Currency comes from the business row, not from preferences; a missing business or code falls
     * back through normalizeCurrencyCode to GHS. Only the date format is read from storage, and it
     * is passed through BusinessFormatting.normalizeDateFormat.
     */
    suspend fun generalPreferences(businessId: String): GeneralPreferences {
        val business = businessDao.getById(businessId)
        val currencyCode = normalizeCurrencyCode(business?.currencyCode ?: "GHS")
        val dateFormat = BusinessFormatting.normalizeDateFormat(
            preferences.getString(generalPrefix(businessId) + "dateFormat", "DD MMM YYYY") ?: "DD MMM YYYY"
        )
        return GeneralPreferences(currencyCode, dateFormat)
    }

    suspend fun saveGeneralPreferences(
        businessId: String,
        value: GeneralPreferences
    ): SettingsSaveResult {
        val business = businessDao.getById(businessId)
            ?: return SettingsSaveResult.Error("Business profile is unavailable.")
        val normalizedCurrency = normalizeCurrencyCode(value.currencyCode)
        // A code outside the built-in and custom lists is still accepted when it equals the
        // business's current code, for example one received from sync. It then gets the name
        // 'Synced currency' and the code itself as its symbol.
        val selectedCurrency = availableCurrencies(businessId)
            .firstOrNull { it.code == normalizedCurrency }
            ?: if (business.currencyCode.equals(normalizedCurrency, ignoreCase = true)) {
                CurrencyDefinition(normalizedCurrency, "Synced currency", normalizedCurrency)
            } else {
                return SettingsSaveResult.Error("Choose a valid currency.")
            }
        val normalizedDateFormat = BusinessFormatting.normalizeDateFormat(value.dateFormat)
        return try {
            // The business row is rewritten and marked PENDING only when the currency actually
            // changes; the date format is written every time.
            if (!business.currencyCode.equals(normalizedCurrency, ignoreCase = true)) {
                businessDao.update(
                    business.copy(
                        currencyCode = normalizedCurrency,
                        updatedAt = System.currentTimeMillis(),
                        syncState = "PENDING"
                    )
                )
            }
            preferences.edit()
                .putString(generalPrefix(businessId) + "dateFormat", normalizedDateFormat)
                .apply()
            // Reconfigured with the selected definition, so amounts switch symbol and date layout
            // in the running process without a restart.
            BusinessFormatting.configure(
                currencyCode = selectedCurrency.code,
                currencySymbol = selectedCurrency.symbol,
                dateFormat = normalizedDateFormat
            )
            markSharedSettingsPending(businessId)
            changed()
            SettingsSaveResult.Success
        } catch (e: Exception) {
            SettingsSaveResult.Error("General settings could not be saved.")
        }
    }

    /**
     * Pushes the stored currency, date format and operations thresholds into the process-wide
     * BusinessFormatting and BusinessPolicyRuntime without writing anything. A currency code with
     * no definition formats with the code itself as its symbol.
     */
    suspend fun applyRuntimeBusinessPreferences(businessId: String) {
        val general = generalPreferences(businessId)
        val currency = availableCurrencies(businessId).firstOrNull { it.code == general.currencyCode }
            ?: CurrencyDefinition(general.currencyCode, general.currencyCode, general.currencyCode)
        BusinessFormatting.configure(
            currencyCode = currency.code,
            currencySymbol = currency.symbol,
            dateFormat = general.dateFormat
        )

        val operations = operationsPreferences(businessId)
        BusinessPolicyRuntime.configure(
            expiryAlertDays = operations.expiryAlertDays,
            defaultLowStockThreshold = operations.defaultLowStockThreshold
        )
    }

    /**
     * Built-ins come first in the concatenation, so distinctBy keeps the built-in definition when
     * a custom entry shares its code. The merged list is sorted by code.
     */
    fun availableCurrencies(businessId: String): List<CurrencyDefinition> =
        (CurrencyCatalog.defaultCurrencies + customCurrencies(businessId))
            .distinctBy { it.code }
            .sortedBy { it.code }

    fun addCustomCurrency(businessId: String, code: String, name: String, symbol: String): SettingsSaveResult {
        val normalizedCode = normalizeCurrencyCode(code)
        // Inner runs of whitespace collapse to one space before the length check, so 'Test
        // Dollar' is stored and measured as 'Test Dollar'.
        val normalizedName = name.trim().replace(Regex("\\s+"), " ")
        val normalizedSymbol = symbol.trim()
        // Checked after normalizeCurrencyCode, so ' usd ' becomes 'USD' and passes; a blank code
        // becomes GHS before this check.
        if (!normalizedCode.matches(Regex("^[A-Z]{3}$"))) {
            return SettingsSaveResult.Error("Currency code must contain exactly 3 letters.")
        }
        if (normalizedName.length !in 2..40) {
            return SettingsSaveResult.Error("Enter a valid currency name.")
        }
        // The limit counts the UTF-16 chars of the trimmed symbol, from 1 to 8.
        if (normalizedSymbol.isBlank() || normalizedSymbol.length > 8) {
            return SettingsSaveResult.Error("Currency symbol must contain 1 to 8 characters.")
        }
        if (CurrencyCatalog.defaultCurrencies.any { it.code == normalizedCode }) {
            return SettingsSaveResult.Error("$normalizedCode is already included in the standard currency list.")
        }
        val custom = customCurrencies(businessId).toMutableList()
        // Duplicates are detected on the normalized code, so 'usd' and 'USD' clash.
        if (custom.any { it.code == normalizedCode }) {
            return SettingsSaveResult.Error("$normalizedCode already exists in your custom currencies.")
        }
        // isCustom = true is required, because persistCustomCurrencies drops any definition
        // without it.
        custom += CurrencyDefinition(normalizedCode, normalizedName, normalizedSymbol, isCustom = true)
        return try {
            // The whole custom set is rewritten, not appended to, under the business's
            // customCurrencies key.
            persistCustomCurrencies(businessId, custom)
            markSharedSettingsPending(businessId)
            changed()
            SettingsSaveResult.Success
        } catch (e: Exception) {
            SettingsSaveResult.Error("The custom currency could not be saved.")
        }
    }

    /**
     * Suspends because a business still using the deleted code is switched back through
     * BusinessDao.
     */
    suspend fun deleteCustomCurrency(businessId: String, code: String): SettingsSaveResult {
        val normalizedCode = normalizeCurrencyCode(code)
        if (CurrencyCatalog.defaultCurrencies.any { it.code == normalizedCode }) {
            return SettingsSaveResult.Error("Built-in currencies cannot be deleted.")
        }
        val custom = customCurrencies(businessId)
        if (custom.none { it.code == normalizedCode }) {
            return SettingsSaveResult.Error("Custom currency not found.")
        }
        return try {
            persistCustomCurrencies(businessId, custom.filterNot { it.code == normalizedCode })
            val business = businessDao.getById(businessId)
            // A business still using the deleted currency falls back to the default one.
            if (business != null && business.currencyCode.equals(normalizedCode, ignoreCase = true)) {
                businessDao.update(
                    business.copy(
                        currencyCode = "GHS",
                        updatedAt = System.currentTimeMillis(),
                        syncState = "PENDING"
                    )
                )
                // generalPreferences re-reads the business row; only its date format is used here.
                val dateFormat = generalPreferences(businessId).dateFormat
                BusinessFormatting.configure("GHS", "GH₵", dateFormat)
            }
            markSharedSettingsPending(businessId)
            changed()
            SettingsSaveResult.Success
        } catch (e: Exception) {
            SettingsSaveResult.Error("The custom currency could not be deleted.")
        }
    }

    /**
     * Entries that fail decodeCurrency are dropped silently, so one damaged entry does not hide
     * the others. The list is sorted by code.
     */
    private fun customCurrencies(businessId: String): List<CurrencyDefinition> {
        val customCurrenciesSet = preferences.getStringSet(generalPrefix(businessId) + "customCurrencies", emptySet()) ?: emptySet()
        return customCurrenciesSet.mapNotNull { currencyStr ->
            decodeCurrency(currencyStr)
        }.sortedBy { it.code }
    }

    // Only custom currencies are persisted; built-in definitions are dropped before encoding.
    private fun persistCustomCurrencies(businessId: String, values: List<CurrencyDefinition>) {
        preferences.edit()
            .putStringSet(
                generalPrefix(businessId) + "customCurrencies",
                values.filter { it.isCustom }.map { encodeCurrency(it) }.toSet(),
            )
            .apply()
    }

    /**
     * The title falls back to the default when blank as well as when missing, while the footer and
     * intro may be empty. The {business} token in the default intro is stored and returned
     * literally. An unsupported whatsAppTarget reads as 'auto'.
     */
    fun receiptPreferences(businessId: String): ReceiptPreferences {
        val prefix = "receipt.$businessId."
        return ReceiptPreferences(
            title = preferences.getString(prefix + "title", "SALES RECEIPT").orEmpty().ifBlank { "SALES RECEIPT" },
            footerMessage = preferences.getString(prefix + "footer", "Thank you for your business.").orEmpty(),
            showAddress = preferences.getBoolean(prefix + "showAddress", true),
            showPhone = preferences.getBoolean(prefix + "showPhone", true),
            showEmail = preferences.getBoolean(prefix + "showEmail", false),
            showCashier = preferences.getBoolean(prefix + "showCashier", true),
            showCustomer = preferences.getBoolean(prefix + "showCustomer", true),
            showPaymentReference = preferences.getBoolean(prefix + "showPaymentReference", true),
            showUnitBreakdown = preferences.getBoolean(prefix + "showUnitBreakdown", true),
            digitalReceiptIntro = preferences.getString(prefix + "digitalReceiptIntro", "Thank you for shopping with {business}. Here is your receipt.").orEmpty(),
            digitalUseCustomerPhone = preferences.getBoolean(prefix + "digitalUseCustomerPhone", true),
            defaultCountryCode = preferences.getString(prefix + "defaultCountryCode", "+233").orEmpty(),
            whatsAppTarget = preferences.getString(prefix + "whatsAppTarget", "auto")
                ?.takeIf { it in ReceiptWhatsAppTargets.supported }
                ?: "auto",
        )
    }

    /**
     * Only the title, whatsAppTarget and calling code are checked. The calling code's digits are
     * counted after dropping other characters: '+233' has three and passes, '+12345' has five and
     * fails, and a blank code is allowed.
     */
    fun saveReceiptPreferences(businessId: String, value: ReceiptPreferences): SettingsSaveResult {
        val title = value.title.trim()
        if (title.isBlank()) return SettingsSaveResult.Error("Receipt title cannot be empty.")
        if (value.whatsAppTarget !in ReceiptWhatsAppTargets.supported) return SettingsSaveResult.Error("Choose a valid WhatsApp delivery app.")
        val countryCode = value.defaultCountryCode.trim()
        if (countryCode.isNotBlank() && countryCode.filter(Char::isDigit).length !in 1..4) {
            return SettingsSaveResult.Error("Default calling code should contain 1 to 4 digits.")
        }
        return try {
            val prefix = "receipt.$businessId."
            preferences.edit()
                .putString(prefix + "title", title)
                .putString(prefix + "footer", value.footerMessage.trim())
                .putBoolean(prefix + "showAddress", value.showAddress)
                .putBoolean(prefix + "showPhone", value.showPhone)
                .putBoolean(prefix + "showEmail", value.showEmail)
                .putBoolean(prefix + "showCashier", value.showCashier)
                .putBoolean(prefix + "showCustomer", value.showCustomer)
                .putBoolean(prefix + "showPaymentReference", value.showPaymentReference)
                .putBoolean(prefix + "showUnitBreakdown", value.showUnitBreakdown)
                .putString(prefix + "digitalReceiptIntro", value.digitalReceiptIntro.trim())
                .putBoolean(prefix + "digitalUseCustomerPhone", value.digitalUseCustomerPhone)
                .putString(prefix + "defaultCountryCode", value.defaultCountryCode.trim())
                .putString(prefix + "whatsAppTarget", value.whatsAppTarget)
                .apply()
            // Receipt keys are business-wide and shared, so the save marks them pending for sync.
            markSharedSettingsPending(businessId)
            changed()
            SettingsSaveResult.Success
        } catch (exception: Exception) {
            SettingsSaveResult.Error("Receipt preferences could not be saved.")
        }
    }

    /**
     * A missing or unsupported stored value reads as TILES.
     */
    fun salesProductViewMode(businessId: String): String {
        return preferences.getString("sales.$businessId.product_view_mode", "TILES")
            .takeIf { it in SalesProductViewModes.supported }
            ?: "TILES"
    }

    /**
     * Business-wide mode, so the save is marked for sync. setSalesPageViewMode, by contrast,
     * writes only this user's key.
     */
    fun setSalesProductViewMode(businessId: String, mode: String): SettingsSaveResult {
        if (mode !in SalesProductViewModes.supported) return SettingsSaveResult.Error("Choose a valid Sales product view.")
        return try {
            preferences.edit().putString("sales.$businessId.product_view_mode", mode).apply()
            markSharedSettingsPending(businessId)
            changed()
            SettingsSaveResult.Success
        } catch (exception: Exception) {
            SettingsSaveResult.Error("Sales product view could not be saved.")
        }
    }

    // Moves the legacy Sales page pricing flags into the capability namespace on first read.
    fun pricingCapabilityPreferences(businessId: String): Map<String, Boolean> {
        // One editor collects all three migrations so they are applied together.
        val editor = preferences.edit()
        var changed = false
        // For each capability without a new-style key, the legacy Sales flag (default true) is
        // copied across and the legacy key is staged for removal. The returned value reads storage
        // before this editor applies and falls back to the legacy flag, so the first call already
        // returns the migrated value. Example: legacy pack_enabled=false and no capability key
        // stage pack=false and return false.
        val values = listOf("wholesale", "pack", "box").associateWith { capability ->
            val key = capabilityPrefix(businessId) + "pricing.$capability"
            if (!preferences.contains(key)) {
                val legacyKey = salesPageBusinessPrefix(businessId) + "pricing.${capability}_enabled"
                editor.putBoolean(key, preferences.getBoolean(legacyKey, true)).remove(legacyKey)
                changed = true
            }
            preferences.getBoolean(key, preferences.getBoolean(salesPageBusinessPrefix(businessId) + "pricing.${capability}_enabled", true))
        }
        // Nothing is written when no key needed migrating, so repeat calls only read.
        if (changed) editor.apply()
        return values
    }

    @Throws(JSONException::class)
    fun businessPageCustomization(businessId: String): JSONObject {
        // Runs the pricing migration first so the capability keys exist before
        // PageCustomizationContract.collect reads preferences. Both the catalog access and collect
        // can throw JSONException, declared for Java callers.
        pricingCapabilityPreferences(businessId)
        return PageCustomizationContract.collect(customizationCatalog, preferences, businessId)
    }

    /**
     * Any exception from PageCustomizationContract.apply, such as a rejected snapshot, happens
     * before editor.apply(). The staged keys are then dropped and nothing is marked for sync.
     */
    fun saveBusinessPageCustomization(businessId: String, snapshot: JSONObject): SettingsSaveResult = try {
        val editor = preferences.edit()
        PageCustomizationContract.apply(customizationCatalog, editor, businessId, snapshot)
        editor.apply()
        markSharedSettingsPending(businessId)
        changed()
        SettingsSaveResult.Success
    } catch (exception: Exception) {
        SettingsSaveResult.Error("Invalid business page customization.")
    }

    /**
     * With applyCapabilities true (the default), discounts also need the sales policy's
     * allowDiscounts, and each pricing mode needs both its page flag and its capability. With
     * false, the page flags are returned as saved.
     */
    fun salesPagePreferences(
        businessId: String,
        userId: String,
        applyCapabilities: Boolean = true,
    ): SalesPagePreferences {
        pricingCapabilityPreferences(businessId)
        val businessPrefix = salesPageBusinessPrefix(businessId)
        val userPrefix = salesPageUserPrefix(businessId, userId)
        val policy = salesPolicyPreferences(businessId)
        // User keys hold the layout, the default payment and the after-checkout choices; business
        // keys hold discount, pricing and actions. Column lists are read with required keys, so a
        // stored list missing 'product' still shows it, at the end.
        return SalesPagePreferences(
            productsViewMode = preferences.getString(userPrefix + "products.view_mode", "FOLLOW_BUSINESS")
                .takeIf { it in SalesPageViewModes.supported } ?: "FOLLOW_BUSINESS",
            productTableColumns = orderedPreference(
                preferences.getString(userPrefix + "products.table_columns", null),
                SalesPagePreferences.defaultProductTableColumns,
                SalesPagePreferences.allowedProductTableColumns,
                required = setOf("product"),
            ),
            cartColumns = orderedPreference(
                preferences.getString(userPrefix + "cart.columns", null),
                SalesPagePreferences.defaultCartColumns,
                SalesPagePreferences.allowedCartColumns,
                required = setOf("product", "quantity", "remove"),
            ),
            defaultPaymentMethod = preferences.getString(userPrefix + "checkout.default_payment_method", "CASH")
                .takeIf { it in SalesPagePreferences.allowedDefaultPayments } ?: "CASH",
            discountEnabled = preferences.getBoolean(businessPrefix + "checkout.discount_enabled", true) &&
                (!applyCapabilities || policy.allowDiscounts),
            keepPaymentMethod = preferences.getBoolean(userPrefix + "after_checkout.keep_payment_method", false),
            keepCustomer = preferences.getBoolean(userPrefix + "after_checkout.keep_customer", false),
            wholesaleEnabled = preferences.getBoolean(businessPrefix + "pricing.wholesale_enabled", true) &&
                (!applyCapabilities || pricingCapabilityPreferences(businessId).getValue("wholesale")),
            packEnabled = preferences.getBoolean(businessPrefix + "pricing.pack_enabled", true) &&
                (!applyCapabilities || pricingCapabilityPreferences(businessId).getValue("pack")),
            boxEnabled = preferences.getBoolean(businessPrefix + "pricing.box_enabled", true) &&
                (!applyCapabilities || pricingCapabilityPreferences(businessId).getValue("box")),
            actions = orderedPreference(
                preferences.getString(businessPrefix + "actions.items", null),
                SalesPagePreferences.defaultActions,
                SalesPagePreferences.allowedActions,
            ),
        )
    }

    fun saveSalesPagePreferences(
        businessId: String,
        userId: String,
        value: SalesPagePreferences,
    ): SettingsSaveResult {
        if (value.productsViewMode !in SalesPageViewModes.supported) return SettingsSaveResult.Error("Choose a valid Sales product presentation.")
        if (value.defaultPaymentMethod !in SalesPagePreferences.allowedDefaultPayments) return SettingsSaveResult.Error("Choose a valid default payment method.")
        // Required columns missing from the input are appended at the end rather than rejected.
        // Example, assuming 'price' is allowed: ['price'] gives ['price','product'].
        val productColumns = normalizeOrderedSelection(
            value.productTableColumns,
            SalesPagePreferences.allowedProductTableColumns,
            setOf("product"),
            minimum = 1,
        ) ?: return SettingsSaveResult.Error("Keep Product visible in the Sales product table.")
        val cartColumns = normalizeOrderedSelection(
            value.cartColumns,
            SalesPagePreferences.allowedCartColumns,
            setOf("product", "quantity", "remove"),
            minimum = 3,
        ) ?: return SettingsSaveResult.Error("Product, Quantity and Remove must remain visible in the cart.")
        val actions = normalizeOrderedSelection(
            value.actions,
            SalesPagePreferences.allowedActions,
            minimum = 0,
        ) ?: return SettingsSaveResult.Error("Choose valid Sales actions.")
        // Business keys written here apply to every user of the business. One user's save
        // therefore changes discount, pricing flags and actions for all of them, and the save is
        // marked for sync.
        val businessPrefix = salesPageBusinessPrefix(businessId)
        val userPrefix = salesPageUserPrefix(businessId, userId)
        return try {
            preferences.edit()
                .putString(userPrefix + "products.view_mode", value.productsViewMode)
                .putString(userPrefix + "products.table_columns", productColumns.joinToString(","))
                .putString(userPrefix + "cart.columns", cartColumns.joinToString(","))
                .putString(userPrefix + "checkout.default_payment_method", value.defaultPaymentMethod)
                .putBoolean(userPrefix + "after_checkout.keep_payment_method", value.keepPaymentMethod)
                .putBoolean(userPrefix + "after_checkout.keep_customer", value.keepCustomer)
                .putBoolean(businessPrefix + "checkout.discount_enabled", value.discountEnabled)
                .putBoolean(businessPrefix + "pricing.wholesale_enabled", value.wholesaleEnabled)
                .putBoolean(businessPrefix + "pricing.pack_enabled", value.packEnabled)
                .putBoolean(businessPrefix + "pricing.box_enabled", value.boxEnabled)
                .putString(businessPrefix + "actions.items", actions.joinToString(","))
                .apply()
            markSharedSettingsPending(businessId)
            changed()
            SettingsSaveResult.Success
        } catch (exception: Exception) {
            SettingsSaveResult.Error("Sales page customization could not be saved.")
        }
    }

    /**
     * Removes user and business keys alike. A reset by one user also restores the business-wide
     * discount, pricing and action settings, and the method then returns freshly read defaults.
     */
    fun resetSalesPagePreferences(businessId: String, userId: String): SalesPagePreferences {
        val businessPrefix = salesPageBusinessPrefix(businessId)
        val userPrefix = salesPageUserPrefix(businessId, userId)
        preferences.edit()
            .remove(userPrefix + "products.view_mode")
            .remove(userPrefix + "products.table_columns")
            .remove(userPrefix + "cart.columns")
            .remove(userPrefix + "checkout.default_payment_method")
            .remove(userPrefix + "after_checkout.keep_payment_method")
            .remove(userPrefix + "after_checkout.keep_customer")
            .remove(businessPrefix + "checkout.discount_enabled")
            .remove(businessPrefix + "pricing.wholesale_enabled")
            .remove(businessPrefix + "pricing.pack_enabled")
            .remove(businessPrefix + "pricing.box_enabled")
            .remove(businessPrefix + "actions.items")
            .apply()
        markSharedSettingsPending(businessId)
        changed()
        return salesPagePreferences(businessId, userId)
    }

    /**
     * Matches the preset name ignoring case; anything other than compact or touch means
     * FOLLOW_BUSINESS. Only the user's key changes, so nothing is marked for sync.
     */
    fun applySalesPagePreset(businessId: String, userId: String, preset: String): SalesPagePreferences {
        val presentation = when (preset.lowercase(Locale.ROOT)) {
            "compact" -> "TABLE"
            "touch" -> "TILES"
            else -> "FOLLOW_BUSINESS"
        }
        preferences.edit()
            .putString(salesPageUserPrefix(businessId, userId) + "products.view_mode", presentation)
            .apply()
        changed()
        return salesPagePreferences(businessId, userId)
    }

    /**
     * Writes only the per-user key, so there is no sync mark. The value must be one of
     * SalesPageViewModes.supported.
     */
    fun setSalesPageViewMode(businessId: String, userId: String, mode: String): SettingsSaveResult {
        if (mode !in SalesPageViewModes.supported) return SettingsSaveResult.Error("Choose a valid Sales product presentation.")
        return try {
            preferences.edit().putString(salesPageUserPrefix(businessId, userId) + "products.view_mode", mode).apply()
            changed()
            SettingsSaveResult.Success
        } catch (exception: Exception) {
            SettingsSaveResult.Error("Sales product presentation could not be saved.")
        }
    }

    /**
     * 'dashboard' is required, so it is always in the returned list. It goes in front of the
     * defaults when nothing is stored, or at the end of a stored list that lacks it.
     */
    fun navigationPagePreferences(businessId: String, userId: String): NavigationPagePreferences {
        val prefix = pageUserPrefix(businessId, userId, "navigation")
        return NavigationPagePreferences(
            routes = orderedPreference(
                preferences.getString(prefix + "sidebar.routes", null),
                NavigationPagePreferences.defaultRoutes,
                NavigationPagePreferences.allowedRoutes,
                required = setOf("dashboard"),
            ),
        )
    }

    /**
     * Saved through savePageString, so navigation changes stay local and are not marked for sync.
     */
    fun saveNavigationPagePreferences(
        businessId: String,
        userId: String,
        value: NavigationPagePreferences,
    ): SettingsSaveResult {
        val routes = normalizeOrderedSelection(
            value.routes,
            NavigationPagePreferences.allowedRoutes,
            required = setOf("dashboard"),
            minimum = 1,
        ) ?: return SettingsSaveResult.Error("Dashboard must remain visible in navigation.")
        return savePageString(
            key = pageUserPrefix(businessId, userId, "navigation") + "sidebar.routes",
            value = routes.joinToString(","),
            errorMessage = "Navigation customization could not be saved.",
        )
    }

    fun resetNavigationPagePreferences(businessId: String, userId: String): NavigationPagePreferences {
        removePageKeys(pageUserPrefix(businessId, userId, "navigation"), "sidebar.routes")
        return navigationPagePreferences(businessId, userId)
    }

    /**
     * Lists fall back to the current business profile's lists when it defines them, then to the
     * page defaults, so users without saved lists see the profile's layout. refreshVisible is per
     * user and defaults to true.
     */
    fun dashboardPagePreferences(businessId: String, userId: String): DashboardPagePreferences {
        val prefix = pageUserPrefix(businessId, userId, "dashboard")
        val profile = inheritedProfile(businessId)
        return DashboardPagePreferences(
            orderedPreference(preferences.getString("${prefix}kpis.items", null), profile.dashboardKpis ?: DashboardPagePreferences.defaultKpis, DashboardPagePreferences.allowedKpis),
            orderedPreference(preferences.getString("${prefix}panels.items", null), profile.dashboardPanels ?: DashboardPagePreferences.defaultPanels, DashboardPagePreferences.allowedPanels),
            preferences.getBoolean("${prefix}toolbar.refresh_visible", true)
        )
    }

    fun saveDashboardPagePreferences(
        businessId: String,
        userId: String,
        value: DashboardPagePreferences
    ): SettingsSaveResult {
        // KPIs need at least one entry after filtering. Panels may be empty; an empty panel list
        // is stored as an empty string.
        val kpis = normalizeOrderedSelection(value.kpis, DashboardPagePreferences.allowedKpis, minimum = 1)
            ?: return SettingsSaveResult.Error("Keep at least one Dashboard KPI visible.")
        val panels = normalizeOrderedSelection(value.panels, DashboardPagePreferences.allowedPanels, minimum = 0)
            ?: return SettingsSaveResult.Error("Choose valid Dashboard panels.")
        return try {
            preferences.edit()
                .putString("${pageUserPrefix(businessId, userId, "dashboard")}kpis.items", kpis.joinToString(","))
                .putString("${pageUserPrefix(businessId, userId, "dashboard")}panels.items", panels.joinToString(","))
                .putBoolean("${pageUserPrefix(businessId, userId, "dashboard")}toolbar.refresh_visible", value.refreshVisible)
                .apply()
            changed()
            SettingsSaveResult.Success
        } catch (error: Exception) {
            SettingsSaveResult.Error("Dashboard customization could not be saved.")
        }
    }

    fun resetDashboardPagePreferences(businessId: String, userId: String): DashboardPagePreferences {
        removePageKeys(pageUserPrefix(businessId, userId, "dashboard"), "kpis.items", "panels.items", "toolbar.refresh_visible")
        return dashboardPagePreferences(businessId, userId)
    }

    /**
     * As on the dashboard, KPI and column defaults come from the business profile first. The
     * default tab is the stored one when it is allowed, otherwise the profile's default, otherwise
     * 'details'.
     */
    fun inventoryPagePreferences(businessId: String, userId: String): InventoryPagePreferences {
        val prefix = pageUserPrefix(businessId, userId, "inventory")
        val profile = inheritedProfile(businessId)
        return InventoryPagePreferences(
            orderedPreference(preferences.getString("${prefix}kpis.items", null), profile.inventoryKpis ?: InventoryPagePreferences.defaultKpis, InventoryPagePreferences.allowedKpis),
            orderedPreference(preferences.getString("${prefix}table.columns", null), profile.inventoryColumns ?: InventoryPagePreferences.defaultTableColumns, InventoryPagePreferences.allowedTableColumns, setOf("product")),
            preferences.getString("${prefix}selected.default_tab", profile.inventoryDefaultTab ?: "details")
                ?.takeIf { it in InventoryPagePreferences.allowedTabs }
                ?: profile.inventoryDefaultTab
                ?: "details"
        )
    }

    fun saveInventoryPagePreferences(
        businessId: String,
        userId: String,
        value: InventoryPagePreferences
    ): SettingsSaveResult {
        val kpis = normalizeOrderedSelection(value.kpis, InventoryPagePreferences.allowedKpis, minimum = 1)
            ?: return SettingsSaveResult.Error("Keep at least one Inventory KPI visible.")
        // Here required and minimum are passed by position: 'product' is required and at least one
        // column must remain.
        val columns = normalizeOrderedSelection(value.tableColumns, InventoryPagePreferences.allowedTableColumns, setOf("product"), 1)
            ?: return SettingsSaveResult.Error("Product must remain visible in the Inventory table.")
        if (value.defaultSelectedTab !in InventoryPagePreferences.allowedTabs) {
            return SettingsSaveResult.Error("Choose a valid Inventory default tab.")
        }
        return try {
            preferences.edit()
                .putString("${pageUserPrefix(businessId, userId, "inventory")}kpis.items", kpis.joinToString(","))
                .putString("${pageUserPrefix(businessId, userId, "inventory")}table.columns", columns.joinToString(","))
                .putString("${pageUserPrefix(businessId, userId, "inventory")}selected.default_tab", value.defaultSelectedTab)
                .apply()
            changed()
            SettingsSaveResult.Success
        } catch (error: Exception) {
            SettingsSaveResult.Error("Inventory customization could not be saved.")
        }
    }

    fun resetInventoryPagePreferences(businessId: String, userId: String): InventoryPagePreferences {
        removePageKeys(pageUserPrefix(businessId, userId, "inventory"), "kpis.items", "table.columns", "selected.default_tab")
        return inventoryPagePreferences(businessId, userId)
    }

    /**
     * Unlike the dashboard, inventory and tabbed pages, the customer page's defaults do not depend
     * on the business profile. 'name' is a required column.
     */
    fun customerPagePreferences(businessId: String, userId: String): CustomerPagePreferences {
        val prefix = pageUserPrefix(businessId, userId, "customers")
        return CustomerPagePreferences(
            orderedPreference(preferences.getString("${prefix}kpis.items", null), CustomerPagePreferences.defaultKpis, CustomerPagePreferences.allowedKpis),
            orderedPreference(preferences.getString("${prefix}table.columns", null), CustomerPagePreferences.defaultTableColumns, CustomerPagePreferences.allowedTableColumns, setOf("name")),
            preferences.getBoolean("${prefix}history.visible", true)
        )
    }

    fun saveCustomerPagePreferences(
        businessId: String,
        userId: String,
        value: CustomerPagePreferences
    ): SettingsSaveResult {
        val kpis = normalizeOrderedSelection(value.kpis, CustomerPagePreferences.allowedKpis, minimum = 1)
            ?: return SettingsSaveResult.Error("Keep at least one Customer KPI visible.")
        val columns = normalizeOrderedSelection(value.tableColumns, CustomerPagePreferences.allowedTableColumns, setOf("name"), 1)
            ?: return SettingsSaveResult.Error("Customer Name must remain visible.")
        return try {
            preferences.edit()
                .putString("${pageUserPrefix(businessId, userId, "customers")}kpis.items", kpis.joinToString(","))
                .putString("${pageUserPrefix(businessId, userId, "customers")}table.columns", columns.joinToString(","))
                .putBoolean("${pageUserPrefix(businessId, userId, "customers")}history.visible", value.historyVisible)
                .apply()
            changed()
            SettingsSaveResult.Success
        } catch (error: Exception) {
            SettingsSaveResult.Error("Customer customization could not be saved.")
        }
    }

    fun resetCustomerPagePreferences(businessId: String, userId: String): CustomerPagePreferences {
        removePageKeys(pageUserPrefix(businessId, userId, "customers"), "kpis.items", "table.columns", "history.visible")
        return customerPagePreferences(businessId, userId)
    }

    /**
     * Tabs may come from the profile. The default tab must be one of the visible tabs, else the
     * first visible tab is used, so hiding the stored default moves the default to the first tab.
     */
    fun creditPagePreferences(businessId: String, userId: String): CreditPagePreferences {
        val prefix = pageUserPrefix(businessId, userId, "credit")
        val profile = inheritedProfile(businessId)
        val tabs = orderedPreference(preferences.getString("${prefix}tabs.items", null), profile.creditTabs ?: CreditPagePreferences.defaultTabs, CreditPagePreferences.allowedTabs)
        return CreditPagePreferences(
            orderedPreference(preferences.getString("${prefix}kpis.items", null), CreditPagePreferences.defaultKpis, CreditPagePreferences.allowedKpis),
            tabs,
            preferences.getString("${prefix}tabs.default", profile.creditDefaultTab ?: "accounts")?.takeIf { it in tabs } ?: tabs.firstOrNull() ?: profile.creditDefaultTab ?: "accounts"
        )
    }

    fun saveCreditPagePreferences(
        businessId: String,
        userId: String,
        value: CreditPagePreferences
    ): SettingsSaveResult {
        val kpis = normalizeOrderedSelection(value.kpis, CreditPagePreferences.allowedKpis, minimum = 1)
            ?: return SettingsSaveResult.Error("Keep at least one Credit KPI visible.")
        val tabs = normalizeOrderedSelection(value.tabs, CreditPagePreferences.allowedTabs, minimum = 1)
            ?: return SettingsSaveResult.Error("Keep at least one Credit tab visible.")
        // A default tab outside the kept tabs is corrected, not rejected. Example: tabs ['a','b']
        // with default 'c' give a saved default of 'a'.
        val defaultTab = value.defaultTab.takeIf { it in tabs } ?: tabs.first()
        return savePageBundle(pageUserPrefix(businessId, userId, "credit"), mapOf(
            "kpis.items" to kpis.joinToString(","),
            "tabs.items" to tabs.joinToString(","),
            "tabs.default" to defaultTab
        ), "Credit customization could not be saved.")
    }

    fun resetCreditPagePreferences(businessId: String, userId: String): CreditPagePreferences {
        removePageKeys(pageUserPrefix(businessId, userId, "credit"), "kpis.items", "tabs.items", "tabs.default")
        return creditPagePreferences(businessId, userId)
    }

    /**
     * Same inheritance and default-tab rule as the Credit page, with 'suppliers' as the final
     * fallback.
     */
    fun supplierPagePreferences(businessId: String, userId: String): SupplierPagePreferences {
        val prefix = pageUserPrefix(businessId, userId, "suppliers")
        val profile = inheritedProfile(businessId)
        val tabs = orderedPreference(preferences.getString("${prefix}tabs.items", null), profile.supplierTabs ?: SupplierPagePreferences.defaultTabs, SupplierPagePreferences.allowedTabs)
        return SupplierPagePreferences(
            orderedPreference(preferences.getString("${prefix}kpis.items", null), SupplierPagePreferences.defaultKpis, SupplierPagePreferences.allowedKpis),
            tabs,
            preferences.getString("${prefix}tabs.default", profile.supplierDefaultTab ?: "suppliers")?.takeIf { it in tabs } ?: tabs.firstOrNull() ?: profile.supplierDefaultTab ?: "suppliers"
        )
    }

    fun saveSupplierPagePreferences(
        businessId: String,
        userId: String,
        value: SupplierPagePreferences
    ): SettingsSaveResult {
        val kpis = normalizeOrderedSelection(value.kpis, SupplierPagePreferences.allowedKpis, minimum = 1)
            ?: return SettingsSaveResult.Error("Keep at least one Supplier KPI visible.")
        val tabs = normalizeOrderedSelection(value.tabs, SupplierPagePreferences.allowedTabs, minimum = 1)
            ?: return SettingsSaveResult.Error("Keep at least one Supplier tab visible.")
        val defaultTab = value.defaultTab.takeIf { it in tabs } ?: tabs.first()
        return savePageBundle(pageUserPrefix(businessId, userId, "suppliers"), mapOf(
            "kpis.items" to kpis.joinToString(","),
            "tabs.items" to tabs.joinToString(","),
            "tabs.default" to defaultTab
        ), "Supplier customization could not be saved.")
    }

    fun resetSupplierPagePreferences(businessId: String, userId: String): SupplierPagePreferences {
        removePageKeys(pageUserPrefix(businessId, userId, "suppliers"), "kpis.items", "tabs.items", "tabs.default")
        return supplierPagePreferences(businessId, userId)
    }

    /**
     * A business-wide list with all three formats by default. Unknown stored entries are dropped,
     * and a stored empty string yields an empty list.
     */
    fun reportExportFormats(businessId: String): List<String> = orderedPreference(
        preferences.getString("${pageBusinessPrefix(businessId, "reports")}exports.items", null),
        listOf("pdf", "excel", "csv"),
        setOf("pdf", "excel", "csv")
    )

    /**
     * Report tabs are built in two steps: the saved or inherited list first, then any tab from
     * tabsAddedLater that it lacks.
     */
    fun reportsPagePreferences(businessId: String, userId: String): ReportsPagePreferences {
        val prefix = pageUserPrefix(businessId, userId, "reports")
        val profile = inheritedProfile(businessId)
        val rawTabs = orderedPreference(preferences.getString("${prefix}tabs.items", null), profile.reportTabs ?: ReportsPagePreferences.defaultTabs, ReportsPagePreferences.allowedTabs)
        // Tabs added later are appended so that saved tab lists still show them.
        val newTabs = ReportsPagePreferences.tabsAddedLater.filterNot(rawTabs::contains)
        val tabs = (rawTabs + newTabs).distinct()
        // The default is checked against the merged list, so it may name a tab appended from
        // tabsAddedLater.
        val defaultTab = preferences.getString("${prefix}tabs.default", profile.reportDefaultTab ?: "transactions")?.takeIf { it in tabs }
            ?: tabs.firstOrNull()
            ?: profile.reportDefaultTab
            ?: "transactions"
        return ReportsPagePreferences(
            orderedPreference(preferences.getString("${prefix}kpis.items", null), ReportsPagePreferences.defaultKpis, ReportsPagePreferences.allowedKpis),
            tabs,
            defaultTab
        )
    }

    fun saveReportsPagePreferences(
        businessId: String,
        userId: String,
        value: ReportsPagePreferences
    ): SettingsSaveResult {
        val kpis = normalizeOrderedSelection(
            value.kpis, ReportsPagePreferences.allowedKpis, minimum = 1
        ) ?: return SettingsSaveResult.Error("Keep at least one Reports KPI visible.")
        val tabs = normalizeOrderedSelection(
            value.tabs, ReportsPagePreferences.allowedTabs, minimum = 1
        ) ?: return SettingsSaveResult.Error("Keep at least one report tab visible.")
        // A default tab that is not among the kept tabs is corrected to the first kept tab.
        val defaultTab = value.defaultTab.takeIf { it in tabs } ?: tabs.first()
        return savePageBundle(
            pageUserPrefix(businessId, userId, "reports"),
            mapOf(
                "kpis.items" to kpis.joinToString(","),
                "tabs.items" to tabs.joinToString(","),
                "tabs.default" to defaultTab
            ),
            "Reports customization could not be saved."
        )
    }

    fun resetReportsPagePreferences(businessId: String, userId: String): ReportsPagePreferences {
        removePageKeys(
            pageUserPrefix(businessId, userId, "reports"),
            "kpis.items",
            "tabs.items",
            "tabs.default"
        )
        return reportsPagePreferences(businessId, userId)
    }


    fun analyticsPagePreferences(
        businessId: String,
        userId: String
    ): AnalyticsPagePreferences {
        val base = pageUserPrefix(businessId, userId, "analytics")
        val tabs = orderedPreference(
            raw = preferences.getString("${base}tabs.items", null),
            defaults = AnalyticsPagePreferences.defaultTabs,
            allowed = AnalyticsPagePreferences.allowedTabs
        ).run {
            // One-time migration that makes the "health" tab visible for existing users.
            val migrated = "${base}tabs.stage12_migrated"
            // Once the flag is set, the list is used as read, so a user who later hides 'health'
            // keeps it hidden. The first read writes the list back even when it came from the
            // defaults, without calling changed().
            if (preferences.getBoolean(migrated, false)) this
            else (if ("health" in this) this else this + "health").also {
                preferences.edit()
                    .putString("${base}tabs.items", it.joinToString(","))
                    .putBoolean(migrated, true)
                    .apply()
            }
        }
        // The default tab is checked against the list after migration; if that list is empty,
        // 'overview' is returned.
        val defaultTab = preferences.getString("${base}tabs.default", "overview")
            ?.takeIf { it in tabs } ?: tabs.firstOrNull() ?: "overview"
        return AnalyticsPagePreferences(tabs, defaultTab)
    }

    fun saveAnalyticsPagePreferences(
        businessId: String,
        userId: String,
        value: AnalyticsPagePreferences
    ): SettingsSaveResult {
        val tabs = normalizeOrderedSelection(
            value.tabs,
            AnalyticsPagePreferences.allowedTabs,
            minimum = 1
        ) ?: return SettingsSaveResult.Error("Keep at least one Analytics tab visible.")
        val defaultTab = value.defaultTab.takeIf { it in tabs } ?: tabs.first()
        return savePageBundle(
            pageUserPrefix(businessId, userId, "analytics"),
            mapOf(
                "tabs.items" to tabs.joinToString(","),
                "tabs.default" to defaultTab
            ),
            "Analytics customization could not be saved."
        )
    }

    fun resetAnalyticsPagePreferences(
        businessId: String,
        userId: String
    ): AnalyticsPagePreferences {
        // The migration flag is kept. After a reset the plain defaults are shown, and 'health'
        // appears only if the defaults contain it.
        removePageKeys(
            pageUserPrefix(businessId, userId, "analytics"),
            "tabs.items",
            "tabs.default"
        )
        return analyticsPagePreferences(businessId, userId)
    }

    /**
     * KPIs, filters and columns are per user; actions and the refresh toolbar setting are
     * business-wide. The 'date_range' filter and the 'date' and 'amount' columns are required.
     */
    fun expensePagePreferences(businessId: String, userId: String): ExpensePagePreferences {
        val userBase = pageUserPrefix(businessId, userId, "expenses")
        val businessBase = pageBusinessPrefix(businessId, "expenses")
        val kpis = orderedPreference(
            raw = preferences.getString("${userBase}kpis.items", null),
            defaults = ExpensePagePreferences.defaultKpis,
            allowed = ExpensePagePreferences.allowedKpis
        )
        val filters = orderedPreference(
            raw = preferences.getString("${userBase}filters.items", null),
            defaults = ExpensePagePreferences.defaultFilters,
            allowed = ExpensePagePreferences.allowedFilters,
            required = setOf("date_range")
        )
        val tableColumns = orderedPreference(
            raw = preferences.getString("${userBase}table.columns", null),
            defaults = ExpensePagePreferences.defaultTableColumns,
            allowed = ExpensePagePreferences.allowedTableColumns,
            required = setOf("date", "amount")
        )
        val actions = orderedPreference(
            raw = preferences.getString("${businessBase}actions.items", null),
            defaults = ExpensePagePreferences.defaultActions,
            allowed = ExpensePagePreferences.allowedActions
        )
        // A stored toolbar.items list takes precedence over the boolean: refresh shows exactly
        // when the list contains 'refresh'. Example: 'exports_folder' hides refresh even if
        // refresh_visible is true. Saves write both keys, so the list keeps deciding after any
        // save.
        val legacyToolbar = preferences.getString("${businessBase}toolbar.items", null)
        val refreshVisible = if (legacyToolbar != null) {
            "refresh" in legacyToolbar.split(',')
        } else {
            preferences.getBoolean("${businessBase}toolbar.refresh_visible", true)
        }
        return ExpensePagePreferences(
            kpis = kpis,
            filters = filters,
            tableColumns = tableColumns,
            actions = actions,
            refreshVisible = refreshVisible
        )
    }

    fun saveExpensePagePreferences(
        businessId: String,
        userId: String,
        value: ExpensePagePreferences
    ): SettingsSaveResult {
        val kpis = normalizeOrderedSelection(
            value.kpis,
            ExpensePagePreferences.allowedKpis,
            minimum = 1
        ) ?: return SettingsSaveResult.Error("Keep at least one Expense KPI visible.")
        val filters = normalizeOrderedSelection(
            value.filters,
            ExpensePagePreferences.allowedFilters,
            required = setOf("date_range"),
            minimum = 1
        ) ?: return SettingsSaveResult.Error("Date Range must remain available in Expenses.")
        // minimum 2 matches the two required columns.
        val columns = normalizeOrderedSelection(
            value.tableColumns,
            ExpensePagePreferences.allowedTableColumns,
            required = setOf("date", "amount"),
            minimum = 2
        ) ?: return SettingsSaveResult.Error("Date and Amount must remain visible in the Expense table.")
        val actions = normalizeOrderedSelection(
            value.actions,
            ExpensePagePreferences.allowedActions,
            minimum = 0
        ) ?: return SettingsSaveResult.Error("Choose valid Expense actions.")

        return try {
            val userBase = pageUserPrefix(businessId, userId, "expenses")
            val businessBase = pageBusinessPrefix(businessId, "expenses")
            // toolbar.items is rebuilt from its stored value, default 'refresh,exports_folder'.
            // Other entries keep their order, and 'refresh' is removed and re-added at the end
            // only when visible. Example: stored 'refresh,exports_folder' saved with
            // refreshVisible false gives 'exports_folder'; saving again with true gives
            // 'exports_folder,refresh'.
            preferences.edit()
                .putString("${userBase}kpis.items", kpis.joinToString(","))
                .putString("${userBase}filters.items", filters.joinToString(","))
                .putString("${userBase}table.columns", columns.joinToString(","))
                .putString("${businessBase}actions.items", actions.joinToString(","))
                .putBoolean("${businessBase}toolbar.refresh_visible", value.refreshVisible)
                .putString(
                    "${businessBase}toolbar.items",
                    (
                        preferences.getString(
                            "${businessBase}toolbar.items",
                            "refresh,exports_folder"
                        ).orEmpty().split(',')
                            .filter { it != "refresh" && it.isNotBlank() } +
                            listOfNotNull("refresh".takeIf { value.refreshVisible })
                        ).distinct().joinToString(",")
                )
                .apply()
            markSharedSettingsPending(businessId)
            changed()
            SettingsSaveResult.Success
        } catch (e: Exception) {
            SettingsSaveResult.Error("Expense customization could not be saved.")
        }
    }

    /**
     * Clears the user's layout keys and the business-wide action and toolbar keys. The business is
     * then marked for sync because shared keys changed.
     */
    fun resetExpensePagePreferences(businessId: String, userId: String): ExpensePagePreferences {
        removePageKeys(
            pageUserPrefix(businessId, userId, "expenses"),
            "kpis.items",
            "filters.items",
            "table.columns"
        )
        removePageKeys(
            pageBusinessPrefix(businessId, "expenses"),
            "actions.items",
            "toolbar.refresh_visible",
            "toolbar.items"
        )
        markSharedSettingsPending(businessId)
        changed()
        return expensePagePreferences(businessId, userId)
    }

    fun auditPagePreferences(
        businessId: String,
        userId: String
    ): AuditPagePreferences {
        // This page has no required keys, so stored KPI and column lists may come back empty.
        val base = pageUserPrefix(businessId, userId, "audit_logs")
        return AuditPagePreferences(
            kpis = orderedPreference(
                raw = preferences.getString("${base}kpis.items", null),
                defaults = AuditPagePreferences.defaultKpis,
                allowed = AuditPagePreferences.allowedKpis
            ),
            tableColumns = orderedPreference(
                raw = preferences.getString("${base}table.columns", null),
                defaults = AuditPagePreferences.defaultTableColumns,
                allowed = AuditPagePreferences.allowedTableColumns
            )
        )
    }

    fun saveAuditPagePreferences(
        businessId: String,
        userId: String,
        value: AuditPagePreferences
    ): SettingsSaveResult {
        val kpis = normalizeOrderedSelection(
            value.kpis, AuditPagePreferences.allowedKpis, minimum = 1
        ) ?: return SettingsSaveResult.Error("Keep at least one Audit KPI visible.")
        val columns = normalizeOrderedSelection(
            value.tableColumns, AuditPagePreferences.allowedTableColumns, minimum = 1
        ) ?: return SettingsSaveResult.Error("Keep at least one Audit column visible.")
        return savePageBundle(
            pageUserPrefix(businessId, userId, "audit_logs"),
            mapOf(
                "kpis.items" to kpis.joinToString(","),
                "table.columns" to columns.joinToString(",")
            ),
            "Audit customization could not be saved."
        )
    }

    fun resetAuditPagePreferences(businessId: String, userId: String): AuditPagePreferences {
        removePageKeys(pageUserPrefix(businessId, userId, "audit_logs"), "kpis.items", "table.columns")
        return auditPagePreferences(businessId, userId)
    }

    /**
     * Per-user page keys carry both ids, so the same user has separate layouts in each business.
     * pageBusinessPrefix drops the user, for settings shared by all users.
     */
    private fun pageUserPrefix(businessId: String, userId: String, page: String): String {
        return "page.user.$businessId.$userId.$page."
    }

    private fun pageBusinessPrefix(businessId: String, page: String): String {
        return "page.business.$businessId.$page."
    }

    /**
     * Saves one page string locally: it bumps the revision but does not mark shared settings for
     * sync.
     */
    private fun savePageString(
        key: String,
        value: String,
        errorMessage: String
    ): SettingsSaveResult {
        return try {
            preferences.edit().putString(key, value).apply()
            changed()
            SettingsSaveResult.Success
        } catch (e: Exception) {
            SettingsSaveResult.Error(errorMessage)
        }
    }

    /**
     * Writes every entry as a string under one prefix in a single apply(). Like savePageString, it
     * never marks the business for sync.
     */
    private fun savePageBundle(
        prefix: String,
        values: Map<String, String>,
        errorMessage: String
    ): SettingsSaveResult {
        return try {
            preferences.edit().apply {
                values.forEach { (key, value) -> putString(prefix + key, value) }
                apply()
            }
            changed()
            SettingsSaveResult.Success
        } catch (e: Exception) {
            SettingsSaveResult.Error(errorMessage)
        }
    }

    /**
     * Removal is local and always calls changed(). Callers that remove business-wide keys mark the
     * business for sync themselves.
     */
    private fun removePageKeys(prefix: String, vararg keys: String) {
        preferences.edit().apply {
            keys.forEach { remove(prefix + it) }
            apply()
        }
        changed()
    }

    /**
     * These produce the same keys as pageBusinessPrefix and pageUserPrefix with the page name
     * 'sales'.
     */
    private fun salesPageBusinessPrefix(businessId: String): String {
        return "page.business.$businessId.sales."
    }

    private fun salesPageUserPrefix(businessId: String, userId: String): String {
        return "page.user.$businessId.$userId.sales."
    }

    /**
     * Turns a stored comma list into the list a page shows. With nothing stored, required keys
     * missing from the filtered defaults go in front: defaults ['a','b'] with required {'c'} give
     * ['c','a','b']. A stored list is split, trimmed and normalized, so missing required keys go
     * at the end: ' b,x, a' with allowed {a,b,c} and required {c} gives ['b','a','c'].
     */
    private fun orderedPreference(
        raw: String?,
        defaults: List<String>,
        allowed: Set<String>,
        required: Set<String> = emptySet()
    ): List<String> {
        if (raw == null) {
            val keys = defaults.filter { it in allowed }.distinct()
            // Missing required keys are placed in front of the defaults.
            return required.filter { it !in keys } + keys
        }
        // An empty stored string yields an empty list plus any required keys, not the defaults, so
        // a saved choice to show nothing is kept.
        val keys = raw.split(',').map { it.trim() }.filter { it.isNotBlank() }
        val normalized = normalizeOrderedSelection(
            keys,
            allowed,
            required,
            minimum = if (required.isNotEmpty()) required.size else 0
        )
        return normalized ?: defaults
    }

    /**
     * Keeps the first occurrence of each allowed key in input order and appends missing required
     * keys at the end. Returns null only when fewer than minimum entries remain. Example: ['
     * a','z','a'] with allowed {a,b} and minimum 1 gives ['a']; [] with minimum 1 gives null.
     */
    private fun normalizeOrderedSelection(
        raw: List<String>,
        allowed: Set<String>,
        required: Set<String> = emptySet(),
        minimum: Int = 0
    ): List<String>? {
        val normalized = raw
            .map { it.trim() }
            .filter { it in allowed }
            .distinct()
            .toMutableList()
        required.forEach { key -> if (key !in normalized) normalized.add(key) }
        return normalized.takeIf {
            it.size >= minimum && required.all(it::contains)
        }
    }

    fun salesPolicyPreferences(businessId: String): SalesPolicyPreferences {
        val base = "sales.$businessId.policy."
        // Unsupported or missing discount modes read as NONE.
        val discountMode = preferences.getString(base + "defaultDiscountMode", "NONE")
            ?.takeIf { it in SaleDiscountModes.supported }
            ?: "NONE"
        // Numbers are clamped rather than rejected on read. Tax text that does not parse or is not
        // finite reads as 0.0, and '150' reads as 100.0. A hold expiry of 2 reads as 5, and a
        // return window of -1 reads as 0.
        return SalesPolicyPreferences(
            allowDiscounts = preferences.getBoolean(base + "allowDiscounts", true),
            defaultDiscountMode = discountMode,
            defaultDiscountValue = preferences.getString(base + "defaultDiscountValue", "").orEmpty(),
            defaultTaxPercent = preferences.getString(base + "defaultTaxPercent", "0")
                ?.toDoubleOrNull()
                ?.takeIf { it.isFinite() }
                ?.coerceIn(0.0, 100.0) ?: 0.0,
            holdExpiryMinutes = preferences.getInt(base + "holdExpiryMinutes", 30)
                .coerceIn(5, 240),
            requireReturnApproval = preferences.getBoolean(base + "requireReturnApproval", true),
            requireCancelApproval = preferences.getBoolean(base + "requireCancelApproval", true),
            requireReversalReason = preferences.getBoolean(base + "requireReversalReason", true),
            returnsEnabled = preferences.getBoolean(base + "returnsEnabled", true),
            returnWindowDays = preferences.getInt(base + "returnWindowDays", 30).coerceIn(0, 3650),
            allowMixedRefunds = preferences.getBoolean(base + "allowMixedRefunds", true),
            allowStoreCredit = preferences.getBoolean(base + "allowStoreCredit", true),
            originalTenderOnly = preferences.getBoolean(base + "originalTenderOnly", false)
        )
    }

    /**
     * Returns the approval requirement for one action code. With the supervisor-credential setting
     * off, nothing is required unless the stored list fails to parse. With no list stored, that
     * setting alone makes approval and credential required. With a list, the action's rule decides
     * when active. A missing rule gives an error result unless failClosedOnMissingApprovalPolicy
     * is false, and an unparseable list also gives an error.
     */
    fun returnApprovalRule(businessId: String, action: String): ReturnApprovalRule {
        val prefix = securityPrefix(businessId)
        val enabled = protectedActionPreferences(businessId).requireSupervisorCredential
        val json = preferences.getString(prefix + "approvalPolicies", null)
            ?: return ReturnApprovalRule(
                required = enabled,
                credentialRequired = enabled
            )
        return try {
            val policies = JSONArray(json).let { array ->
                (0 until array.length()).map { array.getJSONObject(it) }
            }
            // An entry read before a match that lacks actionCode makes getString throw, and the
            // catch below reports it as an invalid policy.
            val rule = policies.firstOrNull { it.getString("actionCode") == action }
            if (enabled && rule == null && preferences.getBoolean(prefix + "failClosedOnMissingApprovalPolicy", true)) {
                return ReturnApprovalRule(
                    error = "This action has no approval policy. Synchronize business settings."
                )
            }
            // A null rule compares false here, so with fail-closed turned off a missing rule means
            // no approval. A credential is only ever required together with approval.
            val requiresApproval = enabled && rule?.getBoolean("isActive") == true && rule.getBoolean("requiresApproval")
            val requiresCredential = requiresApproval && rule?.getBoolean("requiresCredential") == true
            // The role check flag is business-wide, not per rule.
            val enforceRole = preferences.getBoolean(prefix + "enforceApproverRole", false)
            // optString renders a JSON null as the text 'null', which is mapped to an empty role
            // here.
            val approverRole = rule?.optString("approverRoleCode", "")?.takeIf { it != "null" }.orEmpty()
            ReturnApprovalRule(
                required = requiresApproval,
                credentialRequired = requiresCredential,
                enforceRole = enforceRole,
                role = approverRole,
                legacy = false
            )
        } catch (_: Exception) {
            ReturnApprovalRule(
                error = "Invalid approval policy. Synchronize business settings."
            )
        }
    }

    /**
     * The stored requireReturnApproval and requireCancelApproval flags are replaced by what the
     * approval rules say, so the effective values come from the security settings and the policy
     * list. A reversal reason is required when either the sales policy or the protected-action
     * setting asks for one.
     */
    fun effectiveSalesPolicyPreferences(businessId: String): SalesPolicyPreferences {
        val value = salesPolicyPreferences(businessId)
        val security = protectedActionPreferences(businessId)
        val requireReturn = returnApprovalRule(businessId, "approval.refund_sale").required
        val requireCancel = returnApprovalRule(businessId, "approval.cancel_sale").required
        return value.copy(
            returnApprovalRule = returnApprovalRule(businessId, "approval.refund_sale"),
            cancelApprovalRule = returnApprovalRule(businessId, "approval.cancel_sale"),
            requireReturnApproval = requireReturn,
            requireCancelApproval = requireCancel,
            requireReversalReason = value.requireReversalReason || security.requireReason
        )
    }

    fun saveSalesPolicyPreferences(businessId: String, value: SalesPolicyPreferences): SettingsSaveResult {
        if (value.holdExpiryMinutes !in 5..240) return SettingsSaveResult.Error("Held-sale expiry must be between 5 and 240 minutes.")
        if (value.returnWindowDays !in 0..3650) return SettingsSaveResult.Error("Return window must be between 0 and 3650 days. Use 0 for no time limit.")
        if (!value.defaultTaxPercent.isFinite() || value.defaultTaxPercent !in 0.0..100.0) {
            return SettingsSaveResult.Error("Tax must be between 0 and 100%.")
        }
        if (value.defaultDiscountMode !in SaleDiscountModes.supported) {
            return SettingsSaveResult.Error("Choose a valid default discount mode.")
        }
        // The default discount value is checked only when discounts are allowed and a mode other
        // than NONE is chosen. When discounts are off, mode NONE and an empty value are stored
        // whatever was entered.
        if (value.allowDiscounts && value.defaultDiscountMode != "NONE") {
            val defaultValue = value.defaultDiscountValue.trim()
            if (defaultValue.isBlank()) return SettingsSaveResult.Error("Enter the default discount value.")
            when (value.defaultDiscountMode) {
                "PERCENT" -> {
                    // A comma decimal is accepted: '12,5' becomes 12.5.
                    val percent = defaultValue.replace(",", ".").toDoubleOrNull()
                        ?: return SettingsSaveResult.Error("Enter a valid default discount percent.")
                    if (!percent.isFinite() || percent !in 0.0..100.0) {
                        return SettingsSaveResult.Error("Default discount percent must be between 0 and 100.")
                    }
                }
                "AMOUNT" -> {
                    // Money.parseMinor returns null for text it cannot read, which is reported
                    // here; negative results are rejected separately.
                    val amount = Money.parseMinor(defaultValue)
                        ?: return SettingsSaveResult.Error("Enter a valid default discount amount.")
                    if (amount < 0L) return SettingsSaveResult.Error("Default discount amount cannot be negative.")
                }
                else -> Unit
            }
        }
        val prefix = "sales.$businessId.policy."
        return try {
            preferences.edit()
                .putBoolean(prefix + "allowDiscounts", value.allowDiscounts)
                .putString(prefix + "defaultDiscountMode", value.defaultDiscountMode.takeIf { value.allowDiscounts } ?: "NONE")
                .putString(prefix + "defaultDiscountValue", value.defaultDiscountValue.trim().takeIf { value.allowDiscounts }.orEmpty())
                .putString(prefix + "defaultTaxPercent", value.defaultTaxPercent.toString())
                .putInt(prefix + "holdExpiryMinutes", value.holdExpiryMinutes)
                .putBoolean(prefix + "requireReturnApproval", value.requireReturnApproval)
                .putBoolean(prefix + "requireCancelApproval", value.requireCancelApproval)
                .putBoolean(prefix + "requireReversalReason", value.requireReversalReason)
                .putBoolean(prefix + "returnsEnabled", value.returnsEnabled)
                .putInt(prefix + "returnWindowDays", value.returnWindowDays)
                .putBoolean(prefix + "allowMixedRefunds", value.allowMixedRefunds)
                .putBoolean(prefix + "allowStoreCredit", value.allowStoreCredit)
                .putBoolean(prefix + "originalTenderOnly", value.originalTenderOnly)
                .apply()
            markSharedSettingsPending(businessId)
            changed()
            SettingsSaveResult.Success
        } catch (_: Exception) {
            SettingsSaveResult.Error("Sales & approval preferences could not be saved.")
        }
    }

    /**
     * Default 500000 minor units. Unlike the other readers, this throws IllegalStateException
     * instead of falling back when a stored value is not a whole number or is out of range.
     * decorateBusinessCloudPayload therefore fails too when the value is damaged.
     */
    fun receivingThresholdMinor(businessId: String): Long {
        val value = preferences.getString("${operationsPrefix(businessId)}receivingThresholdMinor", "500000")
        // Upper bound is 2^53, the limit of integers a double holds exactly.
        return value?.toLongOrNull()?.takeIf { it in 0L until 9_007_199_254_740_992L }
            ?: error("Invalid receiving threshold. Synchronize business settings.")
    }

    /**
     * Drafts are keyed per business, branch and user; the value is stored and returned as is.
     */
    fun pendingReceiving(businessId: String, branchId: String, userId: String): String? =
        preferences.getString("receiving.pending.$businessId.$branchId.$userId", null)

    /**
     * commit(), not apply(): the write finishes before the method returns, and the Boolean tells
     * whether it reached disk. It blocks the calling thread for that time. Nothing is marked for
     * sync and changed() is not called.
     */
    fun savePendingReceiving(businessId: String, branchId: String, userId: String, value: String): Boolean =
        preferences.edit().putString("receiving.pending.$businessId.$branchId.$userId", value).commit()

    fun clearPendingReceiving(businessId: String, branchId: String, userId: String): Boolean =
        preferences.edit().remove("receiving.pending.$businessId.$branchId.$userId").commit()

    /**
     * A missing or unparseable threshold is passed to InventoryTwinContract as null, and its
     * normalized result is used. Expiry alert days default to 60 and are clamped to 0..3650.
     */
    fun operationsPreferences(businessId: String): OperationsPreferences {
        val prefix = operationsPrefix(businessId)
        val lowStock = preferences.getString(prefix + "defaultLowStockThreshold", null)
            ?.toDoubleOrNull()
        return OperationsPreferences(
            defaultLowStockThreshold = InventoryTwinContract
                .normalizeBusinessLowStockDefault(lowStock),
            expiryAlertDays = preferences.getInt(prefix + "expiryAlertDays", 60).coerceIn(0, 3650)
        )
    }

    fun saveOperationsPreferences(businessId: String, value: OperationsPreferences): SettingsSaveResult {
        // Rejected values are not written. The threshold is stored as a Double string, so 5.0 is
        // stored as '5.0'.
        if (!InventoryTwinContract.isWholeNonNegativeThreshold(value.defaultLowStockThreshold)) {
            return SettingsSaveResult.Error("Default low-stock level must be a whole number of 0 or more.")
        }
        if (value.defaultLowStockThreshold > 1_000_000_000.0) {
            return SettingsSaveResult.Error("Default low-stock level is too large.")
        }
        if (value.expiryAlertDays !in 0..3650) return SettingsSaveResult.Error("Expiry alert days must be between 0 and 3650.")
        val prefix = operationsPrefix(businessId)
        return try {
            preferences.edit()
                .putString(prefix + "defaultLowStockThreshold", value.defaultLowStockThreshold.toString())
                .putInt(prefix + "expiryAlertDays", value.expiryAlertDays)
                .apply()
            // The runtime policy is updated from the saved value, so stock and expiry checks use
            // it at once.
            BusinessPolicyRuntime.configure(
                value.expiryAlertDays,
                value.defaultLowStockThreshold
            )
            markSharedSettingsPending(businessId)
            changed()
            SettingsSaveResult.Success
        } catch (_: Exception) {
            SettingsSaveResult.Error("Operations settings could not be saved.")
        }
    }

    /**
     * Category budgets come from an encoded string set, and entries that decodeBudget rejects are
     * skipped. Warning and danger are stored as strings and clamped to 0..1000 on read; they read
     * as 60 and 85 when missing or unparseable.
     */
    fun financePreferences(businessId: String): FinancePreferences {
        val prefix = financePrefix(businessId)
        val budgets = preferences.getStringSet(prefix + "categoryBudgets", emptySet())
            .orEmpty()
            .mapNotNull(::decodeBudget)
            .toMap()
        
        val warning = preferences.getString(prefix + "warningPercent", "60")?.toDoubleOrNull() ?: 60.0
        val danger = preferences.getString(prefix + "dangerPercent", "85")?.toDoubleOrNull() ?: 85.0
        
        // The default categories set defaults to the encoded DEFAULT_CATEGORIES. A stored set that
        // decodes to nothing, including an empty one, also yields DEFAULT_CATEGORIES.
        return FinancePreferences(
            warningPercent = warning.coerceIn(0.0, 1000.0),
            dangerPercent = danger.coerceIn(0.0, 1000.0),
            defaultMonthlyBudgetMinor = preferences.getLong(prefix + "defaultMonthlyBudgetMinor", 0L).coerceAtLeast(0),
            categoryBudgetsMinor = budgets,
            defaultCategories = decodeNameSet(
                preferences.getStringSet(
                    prefix + "defaultCategories",
                    FinancePreferences.DEFAULT_CATEGORIES.map(::encodeText).toSet()
                ).orEmpty()
            ).ifEmpty { FinancePreferences.DEFAULT_CATEGORIES }
        )
    }

    fun saveFinancePreferences(businessId: String, value: FinancePreferences): SettingsSaveResult {
        if (!value.warningPercent.isFinite() || !value.dangerPercent.isFinite()) return SettingsSaveResult.Error("Expense thresholds must be valid percentages.")
        if (value.warningPercent !in 0.0..1000.0 || value.dangerPercent !in 0.0..1000.0) return SettingsSaveResult.Error("Expense thresholds must be between 0 and 1000%.")
        // Danger must be strictly higher, so warning 60 with danger 60 is rejected.
        if (value.dangerPercent <= value.warningPercent) return SettingsSaveResult.Error("Danger threshold must be higher than the warning threshold.")
        if (value.defaultMonthlyBudgetMinor < 0L) return SettingsSaveResult.Error("Monthly budget cannot be negative.")
        if (value.categoryBudgetsMinor.values.any { it < 0L }) return SettingsSaveResult.Error("Category budgets cannot be negative.")
        // Names are trimmed and inner whitespace collapsed, one-character names are dropped
        // without an error, and case-insensitive duplicates are removed keeping the first. The
        // 40-character limit is checked afterwards. Example: ['Rent','rent ','X'] gives ['Rent'].
        val categories = value.defaultCategories
            .map { it.trim().replace(Regex("\\s+"), " ") }
            .filter { it.length >= 2 }
            .distinctBy { it.lowercase() }
        if (categories.isEmpty()) return SettingsSaveResult.Error("Keep at least one default expense category.")
        if (categories.any { it.length > 40 }) return SettingsSaveResult.Error("Expense category names must be 40 characters or less.")
        // Budget keys are trimmed and collapsed the same way, but keys outside 2..40 characters
        // are dropped rather than rejected. When two keys become the same text, mapKeys keeps the
        // later one.
        val budgets = value.categoryBudgetsMinor
            .mapKeys { it.key.trim().replace(Regex("\\s+"), " ") }
            .filterKeys { it.length in 2..40 }
            .filterValues { it >= 0L }

        val prefix = financePrefix(businessId)
        return try {
            preferences.edit()
                .putString(prefix + "warningPercent", value.warningPercent.toString())
                .putString(prefix + "dangerPercent", value.dangerPercent.toString())
                .putLong(prefix + "defaultMonthlyBudgetMinor", value.defaultMonthlyBudgetMinor)
                .putStringSet(prefix + "defaultCategories", categories.map(::encodeText).toSet())
                .putStringSet(prefix + "categoryBudgets", budgets.entries.mapTo(mutableSetOf(), ::encodeBudget))
                .apply()
            markSharedSettingsPending(businessId)
            changed()
            SettingsSaveResult.Success
        } catch (_: Exception) {
            SettingsSaveResult.Error("Finance settings could not be saved.")
        }
    }

    /**
     * A stored value not in AUTO_LOCK_MINUTES, such as 7, reads as 10. The setting is per business
     * but is not marked for sync when saved.
     */
    fun autoLockMinutes(businessId: String): Int = securityPrefix(businessId)
        .let { preferences.getInt(it + "autoLockMinutes", 10) }
        .takeIf { it in AUTO_LOCK_MINUTES } ?: 10

    fun saveAutoLockMinutes(businessId: String, minutes: Int): SettingsSaveResult {
        if (minutes !in AUTO_LOCK_MINUTES) return SettingsSaveResult.Error("Choose a supported auto-lock interval.")
        return try {
            preferences.edit().putInt(securityPrefix(businessId) + "autoLockMinutes", minutes).apply()
            changed()
            SettingsSaveResult.Success
        } catch (e: Exception) {
            SettingsSaveResult.Error("Auto-lock setting could not be saved.")
        }
    }

    /**
     * All three protections default to true when nothing is stored.
     */
    fun protectedActionPreferences(businessId: String): ProtectedActionPreferences {
        val prefix = securityPrefix(businessId)
        return ProtectedActionPreferences(
            exportRequiresAdmin = preferences.getBoolean(prefix + "exportRequiresAdmin", true),
            requireSupervisorCredential = preferences.getBoolean(prefix + "requireSupervisorCredential", true),
            requireReason = preferences.getBoolean(prefix + "requireReason", true)
        )
    }

    fun saveProtectedActionPreferences(
        businessId: String,
        value: ProtectedActionPreferences
    ): SettingsSaveResult {
        // Any combination of the three flags is stored, and the save is marked for sync.
        return try {
            val prefix = securityPrefix(businessId)
            preferences.edit()
                .putBoolean(prefix + "exportRequiresAdmin", value.exportRequiresAdmin)
                .putBoolean(prefix + "requireSupervisorCredential", value.requireSupervisorCredential)
                .putBoolean(prefix + "requireReason", value.requireReason)
                .apply()
            markSharedSettingsPending(businessId)
            changed()
            SettingsSaveResult.Success
        } catch (e: Exception) {
            SettingsSaveResult.Error("Protected-action settings could not be saved.")
        }
    }

    fun modulePreferences(businessId: String): ModulePreferences {
        // Core modules are always enabled; credit is only available with customers.
        val prefix = modulePrefix(businessId)
        // credit reads false whenever customers is off, whatever its own key holds.
        val customers = preferences.getBoolean(prefix + "customers", true)
        return ModulePreferences(
            sales = true,
            inventory = true,
            customers = customers,
            credit = customers && preferences.getBoolean(prefix + "credit", true),
            suppliers = preferences.getBoolean(prefix + "suppliers", true),
            expenses = true,
            analytics = true,
            reports = true,
            auditLogs = true
        )
    }

    fun saveModulePreferences(
        businessId: String,
        value: ModulePreferences,
        pricing: Map<String, Boolean>? = null
    ): SettingsSaveResult {
        return try {
            val prefix = modulePrefix(businessId)
            // Core module keys are stored as true, although modulePreferences ignores them.
            val editor = preferences.edit()
                .putBoolean(prefix + "sales", true)
                .putBoolean(prefix + "inventory", true)
                .putBoolean(prefix + "customers", value.customers)
                .putBoolean(prefix + "credit", value.customers && value.credit)
                .putBoolean(prefix + "suppliers", value.suppliers)
                .putBoolean(prefix + "expenses", true)
                .putBoolean(prefix + "analytics", true)
                .putBoolean(prefix + "reports", true)
                .putBoolean(prefix + "audit_logs", true)
            // A pricing key other than wholesale, pack or box makes require throw
            // IllegalArgumentException before editor.apply(). The catch then returns an error and
            // none of the module changes are written.
            pricing?.forEach { (key, enabled) ->
                require(key in setOf("wholesale", "pack", "box"))
                editor.putBoolean(capabilityPrefix(businessId) + "pricing." + key, enabled)
            }
            editor.apply()
            markSharedSettingsPending(businessId)
            changed()
            SettingsSaveResult.Success
        } catch (e: Exception) { SettingsSaveResult.Error("Module settings could not be saved.") }
    }

    /**
     * Pairs each catalog and cloud key with its local storage key. Presets use it to write and
     * baseline recommendations, decorateBusinessCloudPayload uses it to send baselines, and
     * applyBusinessCloudSettings uses it to store received ones. A new key here may also need a
     * type branch in applyBusinessProfilePreset.
     */
    private fun sharedProfileBaselineKeys(businessId: String): Map<String, String> = mapOf(
        "inventory.low_stock_threshold" to operationsPrefix(businessId) + "defaultLowStockThreshold",
        "inventory.expiry_alert_days" to operationsPrefix(businessId) + "expiryAlertDays",
        "sales.allow_discount" to "sales.$businessId.policy.allowDiscounts",
        "sales.product_display_mode" to "sales.$businessId.product_view_mode",
        "security.require_pin" to securityPrefix(businessId) + "requireSupervisorCredential",
        "security.require_reasons" to securityPrefix(businessId) + "requireReason",
        "receipt.show_unit_breakdown" to "receipt.$businessId.showUnitBreakdown"
    )

    /**
     * Adds this device's settings to an outgoing business payload in place and returns the same
     * object. Several reads can throw: a damaged receiving threshold, a stored approval list that
     * is not valid JSON, or a catalog without the current profile stops the whole payload.
     */
    fun decorateBusinessCloudPayload(businessId: String, payload: JSONObject): JSONObject {
        val policy = salesPolicyPreferences(businessId); val ops = operationsPreferences(businessId); val receipt = receiptPreferences(businessId); val protection = protectedActionPreferences(businessId); val modules = modulePreferences(businessId); val finance = financePreferences(businessId); salesPageBusinessPrefix(businessId)
        // The profile code sent is always a known catalog code, because currentBusinessProfileCode
        // falls back to the default.
        payload.put("operatingProfileCode", currentBusinessProfileCode(businessId)); payload.put("operatingProfileConfigured", businessProfileConfigured(businessId)); payload.put("operatingProfileVersion", 1)
        // Sends only baselines whose catalog key exists for the current profile, converted back to
        // the catalog's JSON type. A boolean baseline must be exactly 'true' or 'false' and a
        // number must parse as a double; otherwise that entry is skipped. The product display mode
        // is lower-cased, undoing the upper-casing done on apply: 'TILES' is sent as 'tiles'.
        payload.put("operatingProfileAppliedSettings", JSONObject().apply { val catalog = customizationCatalog.getJSONObject("profiles").getJSONObject(currentBusinessProfileCode(businessId)).getJSONObject("recommended"); sharedProfileBaselineKeys(businessId).forEach { (key, storageKey) -> preferences.getString(profilePrefix(businessId) + "baseline." + storageKey, null)?.takeIf { catalog.has(key) }?.let { rawValue -> val value = when (catalog.opt(key)) { is Boolean -> rawValue.toBooleanStrictOrNull() ?: return@forEach; is Number -> rawValue.toDoubleOrNull() ?: return@forEach; else -> if (key == "sales.product_display_mode") rawValue.lowercase() else rawValue }; put(key, value) } } })
        payload.put("capabilityVersion", 2)
        // Capabilities go out as 'enabled' or 'disabled' strings, the forms that overrideEnabled
        // and explicitOverride accept on the way back in.
        payload.put("capabilityOverrides", JSONObject().apply { put("module.customers", if (modules.customers) "enabled" else "disabled"); put("module.credit", if (modules.credit) "enabled" else "disabled"); put("module.suppliers", if (modules.suppliers) "enabled" else "disabled"); put("pricing.wholesale", if (pricingCapabilityPreferences(businessId).getValue("wholesale")) "enabled" else "disabled"); put("pricing.pack", if (pricingCapabilityPreferences(businessId).getValue("pack")) "enabled" else "disabled"); put("pricing.box", if (pricingCapabilityPreferences(businessId).getValue("box")) "enabled" else "disabled"); put("inventory.batch_tracking", if (preferences.getBoolean(capabilityPrefix(businessId) + "batchTracking", true)) "enabled" else "disabled"); put("inventory.expiry_tracking", if (preferences.getBoolean(capabilityPrefix(businessId) + "expiryTracking", true)) "enabled" else "disabled") })
        payload.put("sharedSettings", JSONObject().apply {
        put("schemaVersion", 2)
        put("general", JSONObject().apply {
            put("dateFormat", preferences.getString(generalPrefix(businessId) + "dateFormat", "DD MMM YYYY") ?: "DD MMM YYYY")
            // Custom currencies are sent as plain code, name and symbol objects, not in their
            // stored Base64 form.
            put("customCurrencies", JSONArray().apply { customCurrencies(businessId).forEach { currency -> put(JSONObject().put("code", currency.code).put("name", currency.name).put("symbol", currency.symbol)) } })
        })
        // Sales values come from the clamping reader, so the payload never carries an out-of-range
        // tax or hold expiry.
        put("sales", JSONObject().apply { put("allowDiscounts", policy.allowDiscounts); put("defaultDiscountMode", policy.defaultDiscountMode); put("defaultDiscountValue", policy.defaultDiscountValue); put("defaultTaxPercent", policy.defaultTaxPercent); put("holdExpiryMinutes", policy.holdExpiryMinutes); put("productDisplayMode", salesProductViewMode(businessId)) })
        put("receiving", JSONObject().apply { put("highValueThresholdMinor", receivingThresholdMinor(businessId)) })
        put("inventory", JSONObject().apply { put("lowStockThreshold", ops.defaultLowStockThreshold); put("expiryAlertDays", ops.expiryAlertDays) })
        put("returns", JSONObject().apply { put("enabled", policy.returnsEnabled); put("windowDays", policy.returnWindowDays); put("requireReason", policy.requireReversalReason); put("allowMixedRefunds", policy.allowMixedRefunds); put("allowStoreCredit", policy.allowStoreCredit); put("originalTenderOnly", policy.originalTenderOnly) })
        put("receipt", JSONObject().apply { put("title", receipt.title); put("footerText", receipt.footerMessage); put("includeBusinessAddress", receipt.showAddress); put("includeBusinessPhone", receipt.showPhone); put("includeBusinessEmail", receipt.showEmail); put("showCashierName", receipt.showCashier); put("showCustomerName", receipt.showCustomer); put("showPaymentReference", receipt.showPaymentReference); put("showUnitBreakdown", receipt.showUnitBreakdown) })
        put("security", JSONObject().apply { put("exportRequiresAdmin", protection.exportRequiresAdmin); put("requireSupervisorCredential", protection.requireSupervisorCredential); put("requireReason", protection.requireReason) })
        // The approval list is sent only when one is stored, as the raw array that
        // applyBusinessCloudSettings stored.
        preferences.getString(securityPrefix(businessId) + "approvalPolicies", null)?.let { put("approvalPolicies", JSONArray(it)) }
        // Added after the security object exists so that getJSONObject finds it. Both flags are
        // sent even when never stored, with their read defaults.
        getJSONObject("security").put("enforceApproverRole", preferences.getBoolean(securityPrefix(businessId) + "enforceApproverRole", false)).put("failClosedOnMissingApprovalPolicy", preferences.getBoolean(securityPrefix(businessId) + "failClosedOnMissingApprovalPolicy", true))
        put("modules", JSONObject().apply { put("sales", true); put("inventory", true); put("expenses", true); put("analytics", true); put("reports", true); put("auditLogs", true); put("customers", modules.customers); put("credit", modules.credit); put("suppliers", modules.suppliers) })
        put("pricingCapabilities", JSONObject().apply { put("wholesale", pricingCapabilityPreferences(businessId).getValue("wholesale")); put("pack", pricingCapabilityPreferences(businessId).getValue("pack")); put("box", pricingCapabilityPreferences(businessId).getValue("box")) })
        put("inventoryCapabilities", JSONObject().apply { put("batchTracking", preferences.getBoolean(capabilityPrefix(businessId) + "batchTracking", true)); put("expiryTracking", preferences.getBoolean(capabilityPrefix(businessId) + "expiryTracking", true)) })
        put("finance", JSONObject().apply { put("warningPercent", finance.warningPercent); put("dangerPercent", finance.dangerPercent); put("defaultMonthlyBudgetMinor", finance.defaultMonthlyBudgetMinor); put("categoryBudgetsMinor", JSONObject(finance.categoryBudgetsMinor)); put("defaultCategories", JSONArray(finance.defaultCategories)) })
        // pagePreferences comes from businessPageCustomization, which also runs the pricing
        // migration.
        put("pagePreferences", businessPageCustomization(businessId))
        })
        return payload
    }

    // Checks shared page preferences, when present, against the customization catalog.
    internal fun validateBusinessCloudSettings(payload: JSONObject) {
        val shared = payload.optJSONObject("sharedSettings") ?: return
        if (!shared.has("pagePreferences")) return
        // require throws IllegalArgumentException when pagePreferences is present but not an
        // object, before the catalog check runs.
        require(shared.get("pagePreferences") is JSONObject)
        PageCustomizationContract.validate(
            customizationCatalog,
            shared.getJSONObject("pagePreferences")
        )
    }

    /**
     * Validates a cloud settings payload and writes it into the local preferences for one business,
     * then refreshes the runtime formatting and policy configuration.
     */
    suspend fun applyBusinessCloudSettings(
        businessId: String,
        payload: JSONObject,
    ) {
        val sharedSettings = payload.optJSONObject("sharedSettings")
        // Page preferences are checked before anything is staged, so a rejected payload writes
        // nothing. The later require checks on the receiving threshold and approval policies also
        // throw before editor.apply(), dropping every change staged in this editor; the pricing
        // migration below is applied separately.
        require(
            sharedSettings == null ||
                !sharedSettings.has("pagePreferences") ||
                sharedSettings.get("pagePreferences") is JSONObject
        )
        val pagePreferences = sharedSettings?.optJSONObject("pagePreferences")
        pagePreferences?.let { PageCustomizationContract.validate(customizationCatalog, it) }
        // Runs the legacy pricing migration in its own edit before this payload's editor is
        // opened.
        pricingCapabilityPreferences(businessId)
        val editor = preferences.edit()
        // The profile code is trimmed and lower-cased and used only when it names a known preset.
        // Received baselines are stored only together with such a code.
        val operatingProfileCode = payload.optString("operatingProfileCode")
            .trim()
            .lowercase(Locale.ROOT)
            .takeIf { code -> BusinessProfilePreset.catalog.any { it.code == code } }
        if (operatingProfileCode != null) {
            editor.putString(profilePrefix(businessId) + "code", operatingProfileCode)
            editor.putBoolean(
                profilePrefix(businessId) + "configured",
                payload.optBoolean("operatingProfileConfigured", true)
            )
            // Baselines are stored as strings whatever their JSON type, with the display mode
            // upper-cased. Null, object or array values are skipped.
            payload.optJSONObject("operatingProfileAppliedSettings")?.let { applied ->
                sharedProfileBaselineKeys(businessId).forEach { (cloudKey, localKey) ->
                    val value = applied.opt(cloudKey)
                    if (value is String || value is Boolean || value is Number) {
                        editor.putString(
                            profilePrefix(businessId) + "baseline." + localKey,
                            if (cloudKey == "sales.product_display_mode") value.toString().uppercase(Locale.ROOT) else value.toString()
                        )
                    }
                }
            }
        }

        // First override pass: every module and capability key is written, taking the override
        // when it says enabled or disabled and the stored value otherwise; core modules are forced
        // on. Pricing falls back to the Sales page legacy flags rather than the capability keys.
        payload.optJSONObject("capabilityOverrides")?.let { overrides ->
            val module = modulePrefix(businessId)
            val customers = overrides.overrideEnabled(
                "module.customers",
                preferences.getBoolean(module + "customers", true)
            )
            editor.putBoolean(module + "customers", customers)
            editor.putBoolean(
                module + "credit",
                customers && overrides.overrideEnabled("module.credit", preferences.getBoolean(module + "credit", true))
            )
            editor.putBoolean(
                module + "suppliers",
                overrides.overrideEnabled("module.suppliers", preferences.getBoolean(module + "suppliers", true))
            )
            listOf("sales", "inventory", "expenses", "analytics", "reports", "audit_logs").forEach {
                editor.putBoolean(module + it, true)
            }
            val sales = salesPageBusinessPrefix(businessId)
            editor.putBoolean(
                capabilityPrefix(businessId) + "pricing.wholesale",
                overrides.overrideEnabled("pricing.wholesale", preferences.getBoolean(sales + "pricing.wholesale_enabled", true))
            )
            editor.putBoolean(
                capabilityPrefix(businessId) + "pricing.pack",
                overrides.overrideEnabled("pricing.pack", preferences.getBoolean(sales + "pricing.pack_enabled", true))
            )
            editor.putBoolean(
                capabilityPrefix(businessId) + "pricing.box",
                overrides.overrideEnabled("pricing.box", preferences.getBoolean(sales + "pricing.box_enabled", true))
            )
            editor.putBoolean(
                capabilityPrefix(businessId) + "batchTracking",
                overrides.overrideEnabled("inventory.batch_tracking", preferences.getBoolean(capabilityPrefix(businessId) + "batchTracking", true))
            )
            editor.putBoolean(
                capabilityPrefix(businessId) + "expiryTracking",
                overrides.overrideEnabled("inventory.expiry_tracking", preferences.getBoolean(capabilityPrefix(businessId) + "expiryTracking", true))
            )
        }

        // Each section is optional and most fields are written only when present, so a partial
        // payload leaves the other settings as they were.
        if (sharedSettings != null) {
            sharedSettings.optJSONObject("general")?.let { general ->
                general.optString("dateFormat").takeIf(String::isNotBlank)?.let {
                    // The date format goes through BusinessFormatting.normalizeDateFormat, as
                    // local saves do.
                    editor.putString(generalPrefix(businessId) + "dateFormat", BusinessFormatting.normalizeDateFormat(it))
                }
                // Replaces the whole custom currency set. Entries whose code is not three letters,
                // or whose name or symbol is blank, are dropped, and an empty array clears all
                // custom currencies.
                general.optJSONArray("customCurrencies")?.let { currencies ->
                    val values = (0 until currencies.length()).mapNotNull { index ->
                        currencies.optJSONObject(index)?.let { item ->
                            val code = normalizeCurrencyCode(item.optString("code"))
                            val name = item.optString("name").trim()
                            val symbol = item.optString("symbol").trim()
                            if (code.matches(Regex("^[A-Z]{3}$")) && name.isNotBlank() && symbol.isNotBlank()) {
                                CurrencyDefinition(code, name, symbol, true)
                            } else null
                        }
                    }.map(::encodeCurrency).toSet()
                    editor.putStringSet(generalPrefix(businessId) + "customCurrencies", values)
                }
            }
            // defaultDiscountMode and defaultDiscountValue are always written when a sales object
            // is present, falling back to NONE and an empty value; other fields are written only
            // when present. Tax and hold expiry are clamped, not rejected: a tax of 120 is stored
            // as '100.0'.
            sharedSettings.optJSONObject("sales")?.let { sales ->
                val p = "sales.${businessId}.policy."
                if (sales.has("allowDiscounts")) {
                    editor.putBoolean(p + "allowDiscounts", sales.optBoolean("allowDiscounts", true))
                }
                val mode = sales.optString("defaultDiscountMode", "NONE").takeIf(SaleDiscountModes.supported::contains) ?: "NONE"
                editor.putString(p + "defaultDiscountMode", mode)
                editor.putString(p + "defaultDiscountValue", sales.optString("defaultDiscountValue", ""))
                if (sales.has("defaultTaxPercent")) {
                    editor.putString(p + "defaultTaxPercent", sales.optDouble("defaultTaxPercent", 0.0).coerceIn(0.0, 100.0).toString())
                }
                if (sales.has("holdExpiryMinutes")) {
                    editor.putInt(p + "holdExpiryMinutes", sales.optInt("holdExpiryMinutes", 30).coerceIn(5, 240))
                }
                // The display mode must match a supported value exactly; anything else leaves the
                // stored mode unchanged.
                sales.optString("productDisplayMode")
                    .takeIf { it in SalesProductViewModes.supported }
                    ?.let { editor.putString("sales.${businessId}.product_view_mode", it) }
            }
            sharedSettings.optJSONObject("receiving")?.let { receiving ->
                if (receiving.has("highValueThresholdMinor")) {
                    // Accepts only a finite whole number from 0 to 2^53 − 1. A fraction fails the
                    // round trip: 12.5 becomes 12, and 12.0 ≠ 12.5, so the require aborts the
                    // whole apply.
                    val threshold = receiving.opt("highValueThresholdMinor") as? Number
                    require(
                        threshold != null &&
                            threshold.toDouble().isFinite() &&
                            threshold.toDouble() >= 0.0 &&
                            threshold.toDouble() <= 9_007_199_254_740_991.0 &&
                            threshold.toLong().toDouble() == threshold.toDouble()
                    ) { "Invalid receiving threshold." }
                    editor.putString(
                        operationsPrefix(businessId) + "receivingThresholdMinor",
                        threshold.toLong().toString(),
                    )
                }
            }
            sharedSettings.optJSONObject("inventory")?.let { inventory ->
                if (inventory.has("lowStockThreshold")) {
                    // The raw JSON value goes to InventoryTwinContract for normalization, and its
                    // result is stored as a string, as the local save does.
                    editor.putString(
                        operationsPrefix(businessId) + "defaultLowStockThreshold",
                        InventoryTwinContract.normalizeBusinessLowStockDefault(
                            inventory.opt("lowStockThreshold")
                        ).toString(),
                    )
                }
                // Stored with putInt because operationsPreferences reads it with getInt.
                if (inventory.has("expiryAlertDays")) {
                    editor.putInt(
                        operationsPrefix(businessId) + "expiryAlertDays",
                        InventoryTwinContract.normalizeExpiryAlertDays(
                            inventory.opt("expiryAlertDays")
                        ),
                    )
                }
            }
            // Each return setting is written only when present; the window is clamped to 0..3650
            // days.
            sharedSettings.optJSONObject("returns")?.let { returns ->
                val p = "sales.${businessId}.policy."
                if (returns.has("enabled")) editor.putBoolean(p + "returnsEnabled", returns.optBoolean("enabled", true))
                if (returns.has("windowDays")) editor.putInt(p + "returnWindowDays", returns.optInt("windowDays", 30).coerceIn(0, 3650))
                if (returns.has("requireReason")) editor.putBoolean(p + "requireReversalReason", returns.optBoolean("requireReason", true))
                if (returns.has("allowMixedRefunds")) editor.putBoolean(p + "allowMixedRefunds", returns.optBoolean("allowMixedRefunds", true))
                if (returns.has("allowStoreCredit")) editor.putBoolean(p + "allowStoreCredit", returns.optBoolean("allowStoreCredit", true))
                if (returns.has("originalTenderOnly")) editor.putBoolean(p + "originalTenderOnly", returns.optBoolean("originalTenderOnly", false))
            }
            // A blank title falls back to the default text. Boolean fields are mapped from cloud
            // names to local suffixes and written only when present; a present value that
            // JSONObject cannot read as a boolean becomes false.
            sharedSettings.optJSONObject("receipt")?.let { receipt ->
                val p = "receipt.${businessId}."
                if (receipt.has("title")) editor.putString(p + "title", receipt.optString("title", "SALES RECEIPT").ifBlank { "SALES RECEIPT" })
                if (receipt.has("footerText")) editor.putString(p + "footer", receipt.optString("footerText"))
                listOf(
                    "includeBusinessAddress" to "showAddress",
                    "includeBusinessPhone" to "showPhone",
                    "includeBusinessEmail" to "showEmail",
                    "showCashierName" to "showCashier",
                    "showCustomerName" to "showCustomer",
                    "showPaymentReference" to "showPaymentReference",
                    "showUnitBreakdown" to "showUnitBreakdown",
                ).forEach { (source, suffix) ->
                    if (receipt.has(source)) editor.putBoolean(p + suffix, receipt.optBoolean(source))
                }
            }
            // The list is checked in full before it is stored verbatim. It may hold at most 200
            // entries, each an object with a unique actionCode of the form approval.<lowercase
            // letters, digits or _>. requiresApproval, requiresCredential and isActive must all be
            // Boolean-typed. Example: two entries with the same actionCode make the second add
            // return false and the require throw.
            if (sharedSettings.has("approvalPolicies")) {
                val approvalPolicies = sharedSettings.getJSONArray("approvalPolicies")
                require(approvalPolicies.length() <= 200) {
                    "Approval policy catalog is too large"
                }
                val actions = linkedSetOf<String>()
                for (index in 0 until approvalPolicies.length()) {
                    val policy = approvalPolicies.getJSONObject(index)
                    val action = policy.getString("actionCode")
                    require(
                        action.matches(Regex("approval\\.[a-z0-9_]+")) &&
                                actions.add(action)
                    ) { "Invalid approval action" }
                    listOf("requiresApproval", "requiresCredential", "isActive").forEach { key ->
                        require(policy.get(key) is Boolean) {
                            "Invalid approval policy flag"
                        }
                    }
                }
                editor.putString(
                    securityPrefix(businessId) + "approvalPolicies",
                    approvalPolicies.toString(),
                )
            }
            sharedSettings.optJSONObject("security")?.let { security ->
                val p = securityPrefix(businessId)
                if (security.has("enforceApproverRole")) editor.putBoolean(p + "enforceApproverRole", security.optBoolean("enforceApproverRole", false))
                if (security.has("failClosedOnMissingApprovalPolicy")) editor.putBoolean(p + "failClosedOnMissingApprovalPolicy", security.optBoolean("failClosedOnMissingApprovalPolicy", true))
                if (security.has("exportRequiresAdmin")) editor.putBoolean(p + "exportRequiresAdmin", security.optBoolean("exportRequiresAdmin", true))
                if (security.has("requireSupervisorCredential")) {
                    editor.putBoolean(
                        p + "requireSupervisorCredential",
                        security.optBoolean("requireSupervisorCredential", true),
                    )
                }
                if (security.has("requireReason")) editor.putBoolean(p + "requireReason", security.optBoolean("requireReason", true))
            }
            // customers falls back to the stored value when absent. credit, when sent, is stored
            // as off if customers is off.
            sharedSettings.optJSONObject("modules")?.let { modules ->
                val p = modulePrefix(businessId)
                val customers = if (modules.has("customers")) modules.optBoolean("customers", true)
                    else preferences.getBoolean(p + "customers", true)
                editor.putBoolean(p + "customers", customers)
                if (modules.has("credit")) editor.putBoolean(p + "credit", customers && modules.optBoolean("credit", true))
                if (modules.has("suppliers")) editor.putBoolean(p + "suppliers", modules.optBoolean("suppliers", true))
            }
            sharedSettings.optJSONObject("pricingCapabilities")?.let { pricing ->
                salesPageBusinessPrefix(businessId)
                if (pricing.has("wholesale")) editor.putBoolean(capabilityPrefix(businessId) + "pricing.wholesale", pricing.optBoolean("wholesale", true))
                if (pricing.has("pack")) editor.putBoolean(capabilityPrefix(businessId) + "pricing.pack", pricing.optBoolean("pack", true))
                if (pricing.has("box")) editor.putBoolean(capabilityPrefix(businessId) + "pricing.box", pricing.optBoolean("box", true))
            }
            sharedSettings.optJSONObject("inventoryCapabilities")?.let { inventory ->
                if (inventory.has("batchTracking")) editor.putBoolean(capabilityPrefix(businessId) + "batchTracking", inventory.optBoolean("batchTracking", true))
                if (inventory.has("expiryTracking")) editor.putBoolean(capabilityPrefix(businessId) + "expiryTracking", inventory.optBoolean("expiryTracking", true))
            }
            // Thresholds and the monthly budget are clamped, not rejected.
            sharedSettings.optJSONObject("finance")?.let { finance ->
                val p = financePrefix(businessId)
                if (finance.has("warningPercent")) editor.putString(p + "warningPercent", finance.optDouble("warningPercent", 60.0).coerceIn(0.0, 1000.0).toString())
                if (finance.has("dangerPercent")) editor.putString(p + "dangerPercent", finance.optDouble("dangerPercent", 85.0).coerceIn(0.0, 1000.0).toString())
                if (finance.has("defaultMonthlyBudgetMinor")) editor.putLong(p + "defaultMonthlyBudgetMinor", finance.optLong("defaultMonthlyBudgetMinor", 0L).coerceAtLeast(0L))
                // Budgets are replaced as a whole set. A negative or non-numeric amount reads as
                // -1 and drops that category. Category ids are stored as received, without
                // trimming.
                finance.optJSONObject("categoryBudgetsMinor")?.let { budgets ->
                    val values = budgets.keys().asSequence().mapNotNull { categoryId ->
                        val amount = budgets.optLong(categoryId, -1L)
                        if (amount < 0L) null else encodeBudget(categoryId, amount)
                    }.toSet()
                    editor.putStringSet(p + "categoryBudgets", values)
                }
                // Categories are replaced as a whole set and blank names are dropped; an empty set
                // reads back as DEFAULT_CATEGORIES.
                finance.optJSONArray("defaultCategories")?.let { categories ->
                    editor.putStringSet(
                        p + "defaultCategories",
                        (0 until categories.length()).mapNotNull { categories.optString(it).trim().takeIf(String::isNotBlank) }
                            .map(::encodeText)
                            .toSet(),
                    )
                }
            }
        }

        // Explicit capability overrides win over the shared settings written above.
        payload.optJSONObject("capabilityOverrides")?.let { overrides ->
            val module = modulePrefix(businessId)
            // Customers is rewritten only when the override says so explicitly, replacing the
            // shared modules value written above.
            overrides.explicitOverride("module.customers")?.let {
                editor.putBoolean(module + "customers", it)
            }
            // For the credit rule, customers is the explicit override, else the shared modules
            // value, else the stored value, which does not see this editor's staged writes.
            // Example: a credit override of enabled with shared customers false and no customers
            // override stores credit as false.
            val desired = sharedSettings?.optJSONObject("modules")
                ?.takeIf { it.has("customers") }
                ?.optBoolean("customers", true)
            val customers = overrides.explicitOverride("module.customers")
                ?: desired
                ?: preferences.getBoolean(module + "customers", true)
            overrides.explicitOverride("module.credit")?.let {
                editor.putBoolean(module + "credit", customers && it)
            }
            overrides.explicitOverride("module.suppliers")?.let {
                editor.putBoolean(module + "suppliers", it)
            }
            overrides.explicitOverride("pricing.wholesale")?.let {
                editor.putBoolean(capabilityPrefix(businessId) + "pricing.wholesale", it)
            }
            overrides.explicitOverride("pricing.pack")?.let {
                editor.putBoolean(capabilityPrefix(businessId) + "pricing.pack", it)
            }
            overrides.explicitOverride("pricing.box")?.let {
                editor.putBoolean(capabilityPrefix(businessId) + "pricing.box", it)
            }
            overrides.explicitOverride("inventory.batch_tracking")?.let {
                editor.putBoolean(capabilityPrefix(businessId) + "batchTracking", it)
            }
            overrides.explicitOverride("inventory.expiry_tracking")?.let {
                editor.putBoolean(capabilityPrefix(businessId) + "expiryTracking", it)
            }
        }
        // Page preferences go into the same editor last; they were validated at the start.
        pagePreferences?.let {
            val catalog = customizationCatalog
            PageCustomizationContract.apply(catalog, editor, businessId, it)
        }
        // The pending flag is cleared in the same apply(), since local state now matches the
        // payload. Any earlier local pending flag is cleared with it.
        editor.putBoolean(sharedSyncPrefix(businessId) + "pending", false).apply()
        // Runtime formatting and policy are refreshed from the in-memory values just applied.
        val general = generalPreferences(businessId)
        val currency = availableCurrencies(businessId)
            .firstOrNull { it.code == general.currencyCode }
            ?: CurrencyDefinition(general.currencyCode, general.currencyCode, general.currencyCode)
        BusinessFormatting.configure(currency.code, currency.symbol, general.dateFormat)
        val operations = operationsPreferences(businessId)
        BusinessPolicyRuntime.configure(
            operations.expiryAlertDays,
            operations.defaultLowStockThreshold,
        )
        changed()
    }

    /**
     * Case-insensitive: 'Enabled' gives true; a missing or blank value, or any other text, gives
     * the fallback.
     */
    private fun JSONObject.overrideEnabled(key: String, fallback: Boolean = true): Boolean =
        when (optString(key, "").lowercase()) {
            "enabled" -> true
            "disabled" -> false
            else -> fallback
        }

    /**
     * Same parsing, but null means the payload did not decide, so callers skip the write.
     */
    private fun JSONObject.explicitOverride(key: String): Boolean? =
        when (optString(key, "").lowercase()) {
            "enabled" -> true
            "disabled" -> false
            else -> null
        }

    // Removes every stored key under this business's settings and policy prefixes.
    fun restoreSafeDefaults(businessId: String): SettingsSaveResult = try {
        val editor = preferences.edit()
        // Receipt, general, capability, profile, page and Sales view keys are not under these
        // prefixes and stay. Clearing the security prefix also drops the approval policy list, so
        // returnApprovalRule falls back to the supervisor-credential setting, which reads true
        // again. The receiving threshold reads its default again.
        val prefixes = listOf(
            operationsPrefix(businessId),
            financePrefix(businessId),
            modulePrefix(businessId),
            securityPrefix(businessId),
            "sales.$businessId.policy."
        )
        // Prefixes end with a dot, so clearing business 'b1' leaves the keys of 'b10' alone.
        preferences.all.keys
            .filter { key -> prefixes.any { key.startsWith(it) } }
            .forEach { editor.remove(it) }
        editor.apply()
        markSharedSettingsPending(businessId)
        changed()
        SettingsSaveResult.Success
    } catch (e: Exception) {
        SettingsSaveResult.Error("Safe defaults could not be restored.")
    }

    /**
     * A device-wide key with no business id. Storage is written before the flow so that observers
     * and disk agree. Not marked for sync.
     */
    fun setAppearance(mode: String): SettingsSaveResult {
        if (mode !in setOf("SYSTEM", "LIGHT", "DARK")) {
            return SettingsSaveResult.Error("Choose a valid appearance mode.")
        }
        return try {
            preferences.edit().putString("appearance_mode", mode).apply()
            _appearanceMode.value = mode
            changed()
            SettingsSaveResult.Success
        } catch (e: Exception) {
            SettingsSaveResult.Error("Appearance preference could not be saved.")
        }
    }

    /**
     * Unlike setAppearance this has no try, so an editor failure reaches the caller; setTextSize
     * below is the same.
     */
    fun setFontFamily(value: String): SettingsSaveResult {
        if (value !in setOf("SANS", "SERIF", "MONO")) {
            return SettingsSaveResult.Error("Choose a valid font style.")
        }
        preferences.edit().putString("font_family", value).apply()
        _fontFamily.value = value
        changed()
        return SettingsSaveResult.Success
    }

    fun setTextSize(value: String): SettingsSaveResult {
        if (value !in setOf("COMPACT", "STANDARD", "LARGE")) {
            return SettingsSaveResult.Error("Choose a valid text size.")
        }
        preferences.edit().putString("text_size", value).apply()
        _textSize.value = value
        changed()
        return SettingsSaveResult.Success
    }

    /**
     * The section is stored and returned without validation.
     */
    fun lastSettingsSection(businessId: String, userId: String): String {
        return preferences.getString("ui.settings.$businessId.$userId.section", "GENERAL") ?: "GENERAL"
    }

    fun rememberSettingsSection(businessId: String, userId: String, section: String) {
        preferences.edit().putString("ui.settings.$businessId.$userId.section", section).apply()
    }

    /**
     * 'audit_logs' maps to 'audit' on read and on write, so either stored form yields 'audit'. The
     * route is not checked against the navigation list.
     */
    fun lastNavigationRoute(businessId: String, userId: String): String {
        val route = preferences.getString("ui.navigation.$businessId.$userId.route", "dashboard").orEmpty()
            .trim()
            .lowercase()
            .let { saved -> if (saved == "audit_logs") "audit" else saved }
        return route.ifBlank { "dashboard" }
    }

    fun rememberNavigationRoute(businessId: String, userId: String, route: String) {
        val normalized = route.trim().lowercase().ifBlank { "dashboard" }
        val optimisticRoute = if (normalized == "audit_logs") "audit" else normalized
        preferences.edit().putString("ui.navigation.$businessId.$userId.route", optimisticRoute).apply()
    }

    /**
     * The page name is normalized the same way on read and on write so the keys match: ' Reports '
     * becomes 'reports', and a blank name becomes 'page'. The stored tab is returned without
     * checking it against the page's tabs.
     */
    fun lastPageTab(businessId: String, userId: String, page: String, defaultValue: String): String {
        val normalizedPage = page.trim().lowercase().ifBlank { "page" }
        return preferences.getString("ui.page.$businessId.$userId.$normalizedPage.tab", defaultValue)
            ?: defaultValue
    }

    fun rememberPageTab(businessId: String, userId: String, page: String, tab: String) {
        val normalizedPage = page.trim().lowercase().ifBlank { "page" }
        val normalizedTab = tab.trim()
        // A blank tab is ignored rather than stored, so the previous tab stays.
        if (normalizedTab.isBlank()) return
        preferences.edit()
            .putString("ui.page.$businessId.$userId.$normalizedPage.tab", normalizedTab)
            .apply()
    }

    /**
     * Changes the user's own password and/or PIN. The steps run in order: input checks, then the
     * cloud password change, then local verification of the current credential, then hashing and a
     * single user row update followed by an audit entry.
     */
    suspend fun changeOwnSecurity(form: SecurityChangeForm): SettingsSaveResult {
        if (form.currentCredential.isBlank()) return SettingsSaveResult.Error("Enter your current password.")
        // Something must change: a new password, a new PIN or removal of the PIN.
        if (form.newPassword.isBlank() && form.newPin.isBlank() && !form.removePin) {
            return SettingsSaveResult.Error("Enter a new password/PIN or choose Remove PIN.")
        }
        if (form.newPassword.isNotBlank()) {
            UserSecurityPolicy.validatePassword(form.newPassword, "New password")?.let { return SettingsSaveResult.Error(it) }
            if (form.newPassword != form.confirmPassword) return SettingsSaveResult.Error("The new passwords do not match.")
        }
        val newPin = form.newPin.trim()
        // validatePin is called even when the new PIN is blank; its result alone decides whether
        // that passes.
        UserSecurityPolicy.validatePin(newPin)?.let { return SettingsSaveResult.Error(it) }
        val user = userDao.getById(form.userId) ?: return SettingsSaveResult.Error("Your account is unavailable.")
        if (!user.isActive) return SettingsSaveResult.Error("This account is disabled.")
        // A new unified_identity password on a connected business is checked and changed in EvveTro
        // Cloud, where sign-in verifies it; the local copy below follows.
        val changedInCloud = try {
            // Tried only when a new password is given; the Boolean says whether the cloud made the
            // change. Any exception returns an error, with the cloud's message or a prompt to
            // connect, before anything local changes.
            form.newPassword.isNotBlank() && authRepository.changeUnifiedPassword(user, form.currentCredential, form.newPassword)
        } catch (e: Exception) {
            return SettingsSaveResult.Error((e as? CloudApiException)?.message ?: "Connect to EvveTro Cloud to change this password.")
        }
        val currentAuthorized = withContext(Dispatchers.Default) {
            val chars = form.currentCredential.toCharArray()
            // The char copy is zeroed in finally even if verify throws.
            try { credentialHasher.verify(chars, user.passwordHash) } finally { chars.fill('\u0000') }
        }
        // When the cloud has made the change, a local hash mismatch on the current credential does
        // not block the update.
        if (!currentAuthorized && !changedInCloud) return SettingsSaveResult.Error("Current password is incorrect.")
        // The reuse check compares the new password with the local hash, and it is skipped after a
        // cloud change.
        if (form.newPassword.isNotBlank() && !changedInCloud) {
            val uses = withContext(Dispatchers.Default) {
                val chars = form.newPassword.toCharArray()
                try { credentialHasher.verify(chars, user.passwordHash) } finally { chars.fill('\u0000') }
            }
            if (uses) return SettingsSaveResult.Error("New password must be different from the current password.")
        }
        // The char arrays are taken now so that finally can zero them whether hashing succeeds or
        // not.
        val passwordToHash = form.newPassword.takeIf { it.isNotBlank() }?.toCharArray()
        val pinToHash = newPin.takeIf { it.isNotBlank() }?.toCharArray()
        return try {
            var passwordHash = user.passwordHash
            var pinHash = user.pinHash
            passwordToHash?.let { passwordHash = withContext(Dispatchers.Default) { credentialHasher.hash(it) } }
            // removePin wins: with both a new PIN and removePin, pinHash becomes null and the new
            // PIN is only wiped.
            if (form.removePin) pinHash = null else pinToHash?.let { pinHash = withContext(Dispatchers.Default) { credentialHasher.hash(it) } }
            // A successful change clears the failed-login count and lockout, and marks the
            // credentials LOCAL. The existing sync state is kept. The row is read again because a
            // cloud change above stored a new offline verifier on it.
            userDao.update(
                (userDao.getById(user.id) ?: user).copy(
                    passwordHash = passwordHash,
                    pinHash = pinHash,
                    failedLoginAttempts = 0,
                    lockedUntil = null,
                    lastFailedLoginAt = null,
                    credentialState = "LOCAL",
                    updatedAt = System.currentTimeMillis(),
                    syncState = user.syncState
                )
            )
            // The audit details record which credentials changed, never their values, e.g.
            // {"passwordChanged":true,"pinChanged":false}.
            val changed = buildString {
                append("{\"passwordChanged\":")
                append(form.newPassword.isNotBlank())
                append(",\"pinChanged\":")
                append(newPin.isNotBlank() || form.removePin)
                append('}')
            }
            auditRepository.log(user.businessId, "user.security_changed", "User updated own login security", user.id, user.username, "self_security_change", "user", user.id, changed)
            SettingsSaveResult.Success
        } catch (_: Exception) {
            SettingsSaveResult.Error("Security changes could not be saved.")
        } finally {
            // Wipe the plaintext credentials from memory
            passwordToHash?.fill('\u0000')
            pinToHash?.fill('\u0000')
        }
    }

    // Builds the settings key prefixes for each business area, and encodes and decodes currency
    // definitions, budget entries, and name sets for storage.
    private fun generalPrefix(businessId: String): String = "general.$businessId."
    private fun sharedSyncPrefix(businessId: String): String = "shared_settings.sync.$businessId."
    /**
     * Capability and module keys use separate prefixes, so restoreSafeDefaults clears modules but
     * keeps the capability flags.
     */
    private fun capabilityPrefix(businessId: String): String = "capabilities.$businessId."
    private fun operationsPrefix(businessId: String): String = "operations.$businessId."
    private fun financePrefix(businessId: String): String = "finance.$businessId."
    private fun securityPrefix(businessId: String): String = "security.$businessId."
    private fun modulePrefix(businessId: String): String = "modules.$businessId."

    // Trims and upper-cases a currency code, falling back to GHS when it is blank.
    private fun normalizeCurrencyCode(value: String): String =
        value.trim().uppercase(Locale.ROOT).ifBlank { "GHS" }

    // Stores a currency as its encoded code, name and symbol joined by dots.
    private fun encodeCurrency(definition: CurrencyDefinition): String {
        // Each field is Base64-encoded before joining, so the dots only separate fields.
        return listOf(
            encodeText(definition.code),
            encodeText(definition.name),
            encodeText(definition.symbol)
        ).joinToString(".")
    }

    // Reads a stored currency back, rejecting malformed code/name/symbol metadata.
    private fun decodeCurrency(value: String): CurrencyDefinition? {
        // Splitting on '.' works because URL-safe Base64 has no dots; anything other than three
        // parts is rejected.
        val parts = value.split('.')
        if (parts.size != 3) return null
        // runCatching catches the IllegalArgumentException that decodeText throws on invalid
        // Base64.
        val definition = runCatching {
            CurrencyDefinition(
                code = normalizeCurrencyCode(decodeText(parts[0])),
                name = decodeText(parts[1]),
                symbol = decodeText(parts[2]),
                isCustom = true
            )
        }.getOrNull() ?: return null
        return definition
            .takeIf {
                // Stored codes of three to five capital letters are accepted here, after
                // normalizeCurrencyCode upper-cases them.
                Regex("^[A-Z]{3,5}$").matches(it.code) &&
                    it.name.isNotBlank() &&
                    it.symbol.isNotBlank()
            }
    }

    // Stores a budget as its encoded category and amount joined by a dot.
    private fun encodeBudget(entry: Map.Entry<String, Long>): String =
        encodeBudget(entry.key, entry.value)

    /**
     * The amount follows the encoded category after a dot, as plain decimal minor units.
     */
    private fun encodeBudget(category: String, amountMinor: Long): String =
        "${encodeText(category)}.$amountMinor"

    private fun decodeBudget(value: String): Pair<String, Long>? {
        val separator = value.lastIndexOf('.')
        // The encoded category holds no dots, so the last dot is the separator; a dot at position
        // 0 or at the end means an empty part. Example: 'abc.12x' has an amount that does not
        // parse, so the result is null.
        if (separator <= 0 || separator >= value.lastIndex) return null
        val category = runCatching { decodeText(value.substring(0, separator)) }
            .getOrNull()
            ?.trim()
            .orEmpty()
        val amountMinor = value.substring(separator + 1).toLongOrNull() ?: return null
        if (category.isBlank() || amountMinor < 0) return null
        return category to amountMinor
    }

    // Decodes stored names, dropping undecodable and blank ones, removing case-insensitive duplicates
    // and sorting the rest.
    private fun decodeNameSet(values: Set<String>): List<String> {
        return values.mapNotNull { encoded ->
            runCatching { decodeText(encoded) }
                .getOrNull()
                ?.trim()
                ?.takeIf { it.isNotBlank() }
        }.distinctBy { it.lowercase(Locale.ROOT) }
            .sortedBy { it.lowercase(Locale.ROOT) }
    }

    /**
     * URL-safe Base64 without padding uses only letters, digits, '-' and '_', so '.' can separate
     * encoded fields.
     */
    private fun encodeText(value: String): String =
        Base64.getUrlEncoder()
            .withoutPadding()
            .encodeToString(value.toByteArray(StandardCharsets.UTF_8))

    /**
     * Throws IllegalArgumentException on invalid input; every caller in this class wraps it in
     * runCatching.
     */
    private fun decodeText(value: String): String =
        String(Base64.getUrlDecoder().decode(value), StandardCharsets.UTF_8)

    companion object {
        // Changing this name points the class at a new empty file, so every setting would read as
        // its default.
        private const val PREFS_NAME = "evvetro_pos_settings"
        private const val KEY_APPEARANCE = "appearance_mode"
        private const val KEY_FONT_FAMILY = "font_family"
        private const val KEY_TEXT_SIZE = "text_size"
        // The session cache keys carry no business or user id, so they are device-wide.
        private const val KEY_CACHED_ROLE = "session.cache.role"
        private const val KEY_CACHED_SUBSCRIPTION = "session.cache.subscription"

        // Minutes of inactivity before the session locks; 0 turns auto-lock off.
        val AUTO_LOCK_MINUTES = listOf(0, 1, 5, 10, 15, 30, 60)
    }
}
