/*
 * String keys naming each toggleable module; ModulePreferences.enabled maps each key to its own
 * flag.
 */
package com.evvetro.pos.data.repository

object ModuleKeys {
    const val SALES = "sales"
    const val INVENTORY = "inventory"
    const val CUSTOMERS = "customers"
    const val CREDIT = "credit"
    const val SUPPLIERS = "suppliers"
    const val EXPENSES = "expenses"
    const val ANALYTICS = "analytics"
    const val REPORTS = "reports"
    const val AUDIT_LOGS = "audit_logs"
}
