/*
 * Per-module on/off switches, all on by default, that can also be read by string key through
 * enabled.
 */
package com.evvetro.pos.data.repository

data class ModulePreferences(
    val sales: Boolean = true,
    val inventory: Boolean = true,
    val customers: Boolean = true,
    val credit: Boolean = true,
    val suppliers: Boolean = true,
    val expenses: Boolean = true,
    val analytics: Boolean = true,
    val reports: Boolean = true,
    val auditLogs: Boolean = true,
) {
    /**
     * Returns the flag for a ModuleKeys value; any other key, for example "users", falls to else
     * and counts as enabled.
     */
    fun enabled(key: String): Boolean = when (key) {
        ModuleKeys.SALES -> sales
        ModuleKeys.INVENTORY -> inventory
        ModuleKeys.CUSTOMERS -> customers
        ModuleKeys.CREDIT -> credit
        ModuleKeys.SUPPLIERS -> suppliers
        ModuleKeys.EXPENSES -> expenses
        ModuleKeys.ANALYTICS -> analytics
        ModuleKeys.REPORTS -> reports
        ModuleKeys.AUDIT_LOGS -> auditLogs
        else -> true
    }
}
