/*
 * Limits, category and payment-method lists, and cleaning rules for expense entries.
 */
package com.evvetro.pos.data.local.constant

object ExpenseTwinContract {
    const val PAGE_SIZE = 25
    const val DESCRIPTION_MAX = 120
    const val CATEGORY_MAX = 40
    const val REFERENCE_MAX = 80
    const val NOTE_MAX = 300

    const val BUDGET_WARNING_PERCENT = 60.0
    /**
     * Percent thresholds; the danger value sits above the warning value.
     */
    const val BUDGET_DANGER_PERCENT = 85.0

    val STATUSES = listOf("ACTIVE", "REVERSED")

    val DEFAULT_CATEGORIES = listOf(
        "Fees & Charges",
        "Fuel",
        "Internet",
        "Maintenance",
        "Marketing",
        "Miscellaneous",
        "Rent",
        "Supplies",
        "Transport",
        "Utilities",
        "Wages",
    )

    val PAYMENT_METHODS = listOf(
        "CASH",
        "MOMO",
        "CARD",
        "BANK_TRANSFER",
    )

    /**
     * Folds spelling variants into one code: " mobile-money " becomes "MOBILE_MONEY" and maps to
     * "MOMO", and "Bank transfer" reaches "BANK_TRANSFER" via else. Anything outside
     * PAYMENT_METHODS throws.
     */
    fun canonicalPaymentMethod(value: String): String {
        val normalized = value.trim()
            .uppercase()
            .replace('-', '_')
            .replace(' ', '_')
        return when (normalized) {
            "BANKTRANSFER" -> "BANK_TRANSFER"
            "MOMO", "MTN_MOMO", "MOBILE_MONEY", "MOBILEMONEY" -> "MOMO"
            else -> normalized
        }.also { method ->
            require(method in PAYMENT_METHODS) {
                "Choose Cash, MoMo, Card or Bank Transfer as the payment method."
            }
        }
    }

    /**
     * Turns '_' and '-' into spaces and title-cases each word, so "fuel_and-TRANSPORT" becomes
     * "Fuel And Transport"; blank input yields "".
     */
    fun cleanCategory(value: String): String =
        value.trim()
            .replace('_', ' ')
            .replace('-', ' ')
            .replace(Regex("\\s+"), " ")
            .split(' ')
            .filter { it.isNotBlank() }
            .joinToString(" ") { word ->
                word.lowercase().replaceFirstChar { character -> character.titlecase() }
            }

    /**
     * These three only trim, so blank input stays "" rather than null.
     */
    fun cleanDescription(value: String): String = value.trim()

    fun cleanReference(value: String): String = value.trim()

    fun cleanNote(value: String): String = value.trim()
}
