package com.evvetro.pos.data.repository

import android.content.SharedPreferences
import com.evvetro.pos.util.BusinessPolicyRuntime
import com.evvetro.pos.util.InventoryTwinContract
import com.evvetro.pos.util.Money
import com.evvetro.pos.util.ReturnApprovalRule
import javax.inject.Singleton
import org.json.JSONArray

/**
 * Per-business settings live under prefixed keys. Save methods validate before writing anything.
 * Read methods clamp or fall back to defaults.
 */
@Singleton
class SettingsRepository(
    private val preferences: SharedPreferences
) {
    fun returnApprovalRule(businessId: String, action: String): ReturnApprovalRule {
        val prefix = securityPrefix(businessId)
        val enabled = protectedActionPreferences(businessId).requireSupervisorCredential
        // With no stored policy list, both approval and credential follow the security flag for
        // every action.
        val json = preferences.getString(prefix + "approvalPolicies", null)
            ?: return ReturnApprovalRule(
                required = enabled,
                requireSupervisorCredential = enabled
            )
        return try {
            val policies = JSONArray(json).let { array ->
                (0 until array.length()).map { array.getJSONObject(it) }
            }
            val rule = policies.firstOrNull { it.getString("actionCode") == action }
            // With the flag on, an action absent from the policy list blocks by default. Only an
            // explicit false for failClosedOnMissingApprovalPolicy lets it fall through to no
            // approval.
            if (enabled && rule == null && preferences.getBoolean(prefix + "failClosedOnMissingApprovalPolicy", true)) {
                return ReturnApprovalRule(
                    unavailableMessage = "This action has no approval policy. Synchronize business settings."
                )
            }
            // Approval is required only when the security flag is on and the rule is active. A
            // missing "isActive", "requiresApproval" or "requiresCredential" key throws and ends
            // in the invalid-policy result.
            val requiresApproval = enabled && rule?.getBoolean("isActive") == true && rule.getBoolean("requiresApproval")
            val requiresCredential = requiresApproval && rule?.getBoolean("requiresCredential") == true
            val enforceRole = preferences.getBoolean(prefix + "enforceApproverRole", false)
            // optString gives the text "null" for a JSON null, so that value is treated as no
            // approver role.
            val approverRole = rule?.optString("approverRoleCode", "")?.takeIf { it != "null" }.orEmpty()
            ReturnApprovalRule(
                required = requiresApproval,
                requireSupervisorCredential = requiresCredential,
                enforceApproverRole = enforceRole,
                approverRoleCode = approverRole,
                failClosed = false
            )
        } catch (_: Exception) {
            // Any malformed JSON or missing required key yields an unavailable rule instead of a
            // permissive one.
            ReturnApprovalRule(
                unavailableMessage = "Invalid approval policy. Synchronize business settings."
            )
        }
    }

    fun effectiveSalesPolicyPreferences(businessId: String): SalesPolicyPreferences {
        val value = salesPolicyPreferences(businessId)
        val security = protectedActionPreferences(businessId)
        val requireReturn = returnApprovalRule(businessId, "approval.refund_sale").required
        val requireCancel = returnApprovalRule(businessId, "approval.cancel_sale").required
        // The stored requireReturnApproval and requireCancelApproval values are replaced by the
        // approval-policy result. The reversal-reason flag is the OR of the stored value and the
        // security setting.
        return value.copy(
            refundApproval = returnApprovalRule(businessId, "approval.refund_sale"),
            cancelApproval = returnApprovalRule(businessId, "approval.cancel_sale"),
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
        // The default value is checked only when discounts are on and a mode other than NONE is
        // chosen.
        if (value.allowDiscounts && value.defaultDiscountMode != "NONE") {
            val defaultValue = value.defaultDiscountValue.trim()
            if (defaultValue.isBlank()) return SettingsSaveResult.Error("Enter the default discount value.")
            when (value.defaultDiscountMode) {
                "PERCENT" -> {
                    // A comma decimal separator is accepted, so "12,5" is read as 12.5.
                    val percent = defaultValue.replace(",", ".").toDoubleOrNull()
                        ?: return SettingsSaveResult.Error("Enter a valid default discount percent.")
                    if (!percent.isFinite() || percent !in 0.0..100.0) {
                        return SettingsSaveResult.Error("Default discount percent must be between 0 and 100.")
                    }
                }
                "AMOUNT" -> {
                    val amount = Money.parseMinor(defaultValue)
                        ?: return SettingsSaveResult.Error("Enter a valid default discount amount.")
                    if (amount < 0L) return SettingsSaveResult.Error("Default discount amount cannot be negative.")
                }
                else -> Unit
            }
        }
        val prefix = "sales.$businessId.policy."
        return try {
            // With discounts off, the mode is stored as NONE and the value as empty, whatever was
            // passed.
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
            // These run only if building and applying the edit did not throw.
            markSharedSettingsPending(businessId)
            changed()
            SettingsSaveResult.Success
        } catch (_: Exception) {
            SettingsSaveResult.Error("Sales & approval preferences could not be saved.")
        }
    }

    fun receivingThresholdMinor(businessId: String): Long {
        // A missing key uses 500000. A stored non-number or out-of-range value throws
        // IllegalStateException instead of falling back.
        val value = preferences.getString("${operationsPrefix(businessId)}receivingThresholdMinor", "500000")
        // Upper bound is 2^53, the limit of integers a double holds exactly.
        return value?.toLongOrNull()?.takeIf { it in 0L until 9_007_199_254_740_992L }
            ?: error("Invalid receiving threshold. Synchronize business settings.")
    }

    fun pendingReceiving(businessId: String, branchId: String, userId: String): String? =
        preferences.getString("receiving.pending.$businessId.$branchId.$userId", null)

    /**
     * commit writes synchronously and reports success, so the caller knows whether the pending
     * receipt was kept.
     */
    fun savePendingReceiving(businessId: String, branchId: String, userId: String, value: String): Boolean =
        preferences.edit().putString("receiving.pending.$businessId.$branchId.$userId", value).commit()

    fun clearPendingReceiving(businessId: String, branchId: String, userId: String): Boolean =
        preferences.edit().remove("receiving.pending.$businessId.$branchId.$userId").commit()

    fun operationsPreferences(businessId: String): OperationsPreferences {
        val prefix = operationsPrefix(businessId)
        // Missing or non-numeric text reaches the normaliser as null.
        val lowStock = preferences.getString(prefix + "defaultLowStockThreshold", null)
            ?.toDoubleOrNull()
        return OperationsPreferences(
            defaultLowStockThreshold = InventoryTwinContract
                .normalizeBusinessLowStockDefault(lowStock),
            expiryAlertDays = preferences.getInt(prefix + "expiryAlertDays", 60).coerceIn(0, 3650)
        )
    }

    fun saveOperationsPreferences(businessId: String, value: OperationsPreferences): SettingsSaveResult {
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
            // The in-process runtime is updated only after the write is queued, using the same
            // validated values.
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

    fun financePreferences(businessId: String): FinancePreferences {
        val prefix = financePrefix(businessId)
        // Entries that fail to decode are skipped. If two entries share a name, the later one wins
        // in toMap.
        val budgets = preferences.getStringSet(prefix + "categoryBudgets", emptySet())
            .orEmpty()
            .mapNotNull(::decodeBudget)
            .toMap()
        
        // A missing or unparseable value falls back to 60, and danger to 85.
        val warning = preferences.getString(prefix + "warningPercent", "60")?.toDoubleOrNull() ?: 60.0
        val danger = preferences.getString(prefix + "dangerPercent", "85")?.toDoubleOrNull() ?: 85.0
        
        // Stored values are clamped instead of rejected. The read path does not re-check that
        // danger exceeds warning.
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
        // The comparison is strict, so equal warning and danger thresholds are rejected.
        if (value.dangerPercent <= value.warningPercent) return SettingsSaveResult.Error("Danger threshold must be higher than the warning threshold.")
        if (value.defaultMonthlyBudgetMinor < 0L) return SettingsSaveResult.Error("Monthly budget cannot be negative.")
        if (value.categoryBudgetsMinor.values.any { it < 0L }) return SettingsSaveResult.Error("Category budgets cannot be negative.")
        // Names are trimmed and inner whitespace collapsed, so " Rent   Office " becomes "Rent
        // Office". Names under 2 characters are dropped silently, and duplicates differing only by
        // case keep the first spelling.
        val categories = value.defaultCategories
            .map { it.trim().replace(Regex("\\s+"), " ") }
            .filter { it.length >= 2 }
            .distinctBy { it.lowercase() }
        if (categories.isEmpty()) return SettingsSaveResult.Error("Keep at least one default expense category.")
        if (categories.any { it.length > 40 }) return SettingsSaveResult.Error("Expense category names must be 40 characters or less.")
        // Budget keys get the same whitespace cleanup. Keys outside 2..40 characters are dropped
        // rather than rejected. Keys that collide after cleanup keep only one value.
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

}
