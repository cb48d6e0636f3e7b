package com.evvetro.pos.data.repository

import android.content.SharedPreferences
import com.evvetro.pos.data.local.dao.BusinessDao
import com.evvetro.pos.util.BusinessFormatting
import com.evvetro.pos.util.BusinessPolicyRuntime
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SettingsRepository @Inject constructor(
    private val businessDao: BusinessDao,
    private val preferences: SharedPreferences
) {
    suspend fun generalPreferences(businessId: String): GeneralPreferences {
        val business = businessDao.getById(businessId)
        // GHS is used when no business row exists.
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
        // A currency outside the catalog is still accepted if it equals the code already stored on
        // the business, such as one that arrived by sync. It gets a placeholder name and uses its
        // code as the symbol. Any other unknown code is rejected before anything is written.
        val selectedCurrency = availableCurrencies(businessId)
            .firstOrNull { it.code == normalizedCurrency }
            ?: if (business.currencyCode.equals(normalizedCurrency, ignoreCase = true)) {
                CurrencyDefinition(normalizedCurrency, "Synced currency", normalizedCurrency)
            } else {
                return SettingsSaveResult.Error("Choose a valid currency.")
            }
        val normalizedDateFormat = BusinessFormatting.normalizeDateFormat(value.dateFormat)
        return try {
            // The business row is only rewritten and marked PENDING when the currency actually
            // changes, so saving the same currency queues no sync.
            if (!business.currencyCode.equals(normalizedCurrency, ignoreCase = true)) {
                businessDao.update(
                    business.copy(
                        currencyCode = normalizedCurrency,
                        updatedAt = System.currentTimeMillis(),
                        syncStatus = "PENDING"
                    )
                )
            }
            preferences.edit()
                .putString(generalPrefix(businessId) + "dateFormat", normalizedDateFormat)
                .apply()
            // Runtime formatting is switched only after both writes succeed, so the display
            // follows what was stored.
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
            controlledExpiryWindowDays = operations.expiryAlertDays,
            lowStockThreshold = operations.defaultLowStockThreshold
        )
    }

    /**
     * Defaults come before customs, and distinctBy keeps the first entry per code, so a built-in
     * always wins over a custom with the same code. The result is ordered by code.
     */
    fun availableCurrencies(businessId: String): List<CurrencyDefinition> =
        (CurrencyCatalog.defaultCurrencies + customCurrencies(businessId))
            .distinctBy { it.code }
            .sortedBy { it.code }

    fun addCustomCurrency(businessId: String, code: String, name: String, symbol: String): SettingsSaveResult {
        val normalizedCode = normalizeCurrencyCode(code)
        // Runs of whitespace collapse to one space before the length check, so "  Ghana   Cedi "
        // becomes "Ghana Cedi".
        val normalizedName = name.trim().replace(Regex("\\s+"), " ")
        val normalizedSymbol = symbol.trim()
        if (!normalizedCode.matches(Regex("^[A-Z]{3}$"))) {
            return SettingsSaveResult.Error("Currency code must contain exactly 3 letters.")
        }
        if (normalizedName.length !in 2..40) {
            return SettingsSaveResult.Error("Enter a valid currency name.")
        }
        if (normalizedSymbol.isBlank() || normalizedSymbol.length > 8) {
            return SettingsSaveResult.Error("Currency symbol must contain 1 to 8 characters.")
        }
        // A custom currency may not reuse a built-in code, because the catalog entry would hide
        // it.
        if (CurrencyCatalog.defaultCurrencies.any { it.code == normalizedCode }) {
            return SettingsSaveResult.Error("$normalizedCode is already included in the standard currency list.")
        }
        val custom = customCurrencies(businessId).toMutableList()
        if (custom.any { it.code == normalizedCode }) {
            return SettingsSaveResult.Error("$normalizedCode already exists in your custom currencies.")
        }
        custom += CurrencyDefinition(normalizedCode, normalizedName, normalizedSymbol, isCustom = true)
        return try {
            persistCustomCurrencies(businessId, custom)
            markSharedSettingsPending(businessId)
            changed()
            SettingsSaveResult.Success
        } catch (e: Exception) {
            SettingsSaveResult.Error("The custom currency could not be saved.")
        }
    }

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
            // The list is persisted first. The business only falls back to GHS when it was using
            // the deleted code.
            persistCustomCurrencies(businessId, custom.filterNot { it.code == normalizedCode })
            val business = businessDao.getById(businessId)
            // A business still using the deleted currency falls back to the default one.
            if (business != null && business.currencyCode.equals(normalizedCode, ignoreCase = true)) {
                businessDao.update(
                    business.copy(
                        currencyCode = "GHS",
                        updatedAt = System.currentTimeMillis(),
                        syncStatus = "PENDING"
                    )
                )
                // Keeps the stored date format while resetting the currency display.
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

}
