/*
 * Defines the query length, per-type and total result limits, debounce delay, result-type keys and
 * settings section names used by global search. The object only holds these values and applies
 * none of them itself.
 */
package com.evvetro.pos.data.contract

object GlobalSearchTwinContract {
    const val MIN_QUERY_LENGTH: Int = 2
    const val DEFAULT_LIMIT_PER_TYPE: Int = 5
    const val MAX_LIMIT_PER_TYPE: Int = 10
    const val MAX_RESULTS: Int = 36
    const val DEBOUNCE_MS: Long = 180

    /**
     * Lowercase keys, one for each kind of search result; twelve entries.
     */
    val resultTypes: List<String> = listOf(
        "page", "setting", "product", "sale", "receipt", "customer", "credit",
        "supplier", "expense", "batch", "user", "audit_event"
    )

    val settingsSections: List<String> = listOf(
        "General", "Business Profile", "Operating Profile", "Appearance", "Security",
        "Operations", "Finance", "Sales & Approvals", "Page Customization", "Receipt & Printer",
        "Modules", "Subscription & Devices", "Backup & Cloud"
    )
}
