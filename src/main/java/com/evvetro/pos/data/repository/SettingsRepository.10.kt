package com.evvetro.pos.data.repository

import android.content.SharedPreferences
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject

@Singleton
class SettingsRepository(
    private val preferences: SharedPreferences
) {
    private val _appearanceMode = MutableStateFlow("SYSTEM")

    private val _fontFamily = MutableStateFlow("SANS")

    private val _textSize = MutableStateFlow("STANDARD")

    /**
     * Matching ignores case. A missing or unrecognised value yields the fallback, which is true
     * unless given.
     */
    private fun JSONObject.overrideEnabled(key: String, fallback: Boolean = true): Boolean =
        when (optString(key, "").lowercase()) {
            "enabled" -> true
            "disabled" -> false
            else -> fallback
        }

    /**
     * Unlike overrideEnabled, this returns null for a missing or unrecognised value, so callers
     * can tell "not set" from an explicit choice.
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
        val prefixes = listOf(
            operationsPrefix(businessId),
            financePrefix(businessId),
            modulePrefix(businessId),
            securityPrefix(businessId),
            "sales.$businessId.policy."
        )
        // Only keys present when the snapshot is taken are removed. The trailing dot in each
        // literal prefix keeps business "1" from matching keys of business "12".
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

    fun setAppearance(mode: String): SettingsSaveResult {
        // Unknown modes are rejected before anything is written, so only these three values are
        // ever stored.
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

    fun lastSettingsSection(businessId: String, userId: String): String {
        return preferences.getString("ui.settings.$businessId.$userId.section", "GENERAL") ?: "GENERAL"
    }

    fun rememberSettingsSection(businessId: String, userId: String, section: String) {
        preferences.edit().putString("ui.settings.$businessId.$userId.section", section).apply()
    }

    fun lastNavigationRoute(businessId: String, userId: String): String {
        // Reads normalise like rememberNavigationRoute, so " Audit_Logs " becomes "audit", and a
        // blank stored value falls back to "dashboard".
        val route = preferences.getString("ui.navigation.$businessId.$userId.route", "dashboard").orEmpty()
            .trim()
            .lowercase()
            .let { saved -> if (saved == "audit_logs") "audit" else saved }
        return route.ifBlank { "dashboard" }
    }

    fun rememberNavigationRoute(businessId: String, userId: String, route: String) {
        // Writes share the read-side normalisation so both sides agree on the stored key value.
        val normalized = route.trim().lowercase().ifBlank { "dashboard" }
        val optimisticRoute = if (normalized == "audit_logs") "audit" else normalized
        preferences.edit().putString("ui.navigation.$businessId.$userId.route", optimisticRoute).apply()
    }

    fun lastPageTab(businessId: String, userId: String, page: String, defaultValue: String): String {
        // A blank page name shares the "page" key, matching rememberPageTab.
        val normalizedPage = page.trim().lowercase().ifBlank { "page" }
        return preferences.getString("ui.page.$businessId.$userId.$normalizedPage.tab", defaultValue)
            ?: defaultValue
    }

    fun rememberPageTab(businessId: String, userId: String, page: String, tab: String) {
        val normalizedPage = page.trim().lowercase().ifBlank { "page" }
        val normalizedTab = tab.trim()
        // A blank tab is ignored, leaving the previously remembered tab in place.
        if (normalizedTab.isBlank()) return
        preferences.edit()
            .putString("ui.page.$businessId.$userId.$normalizedPage.tab", normalizedTab)
            .apply()
    }

}
