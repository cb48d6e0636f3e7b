/*
 * Checks and normalizes each customer field separately, so callers run one function per form
 * field; a rejected value throws IllegalArgumentException from require.
 */
package com.evvetro.pos.data.local.constant

/**
 * Validation and normalization rules for customer fields. Blank optional values become null and
 * invalid input fails with a message that can be shown to the user.
 */
object CustomerContract {
    const val PAGE_SIZE = 25
    const val NAME_MAX = 120
    const val PHONE_MAX_DIGITS = 15
    const val PHONE_MIN_DIGITS = 7
    const val EMAIL_MAX = 160
    const val ADDRESS_MAX = 240
    const val NOTE_MAX = 500

    private val phoneAllowedRegex = Regex("^[+0-9\\s().-]+$")
    private val emailRegex = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

    /**
     * Trims, then collapses every run of whitespace to one space, so "  Blue   Bay " becomes "Blue
     * Bay"; blank input gives "", not null.
     */
    fun cleanName(value: String): String = value.trim().replace(Regex("\\s+"), " ")

    fun normalizePhone(value: String): String? {
        val trimmed = value.trim()
        if (trimmed.isBlank()) return null
        // The regex admits '+' anywhere, so the drop(1) check keeps it to the first character
        // only.
        require(phoneAllowedRegex.matches(trimmed) && trimmed.drop(1).none { it == '+' }) {
            "Enter a valid phone number or leave it blank."
        }
        val digits = buildString { trimmed.forEach { if (it.isDigit()) append(it) } }
        // Only digits count, so separators don't matter; 7 to 15 inclusive: "+233 (24) 123-4567"
        // has 12 and returns "+233241234567".
        require(digits.length in PHONE_MIN_DIGITS until (PHONE_MAX_DIGITS + 1)) {
            "Enter a valid phone number or leave it blank."
        }
        val sign = if (trimmed.startsWith('+')) "+" else ""
        return sign + digits
    }

    fun normalizeEmail(value: String): String? {
        // Lowercased before checking; the pattern needs one '@', a dot after it, and no
        // whitespace.
        val cleaned = value.trim().lowercase()
        if (cleaned.isBlank()) return null
        require(cleaned.length <= EMAIL_MAX && emailRegex.matches(cleaned)) {
            "Enter a valid email address or leave it blank."
        }
        return cleaned
    }

    fun cleanAddress(value: String): String? {
        val cleaned = value.trim()
        require(cleaned.length <= ADDRESS_MAX) { "Address is too long (maximum $ADDRESS_MAX characters)." }
        return cleaned.ifBlank { null }
    }

    fun cleanNote(value: String): String? {
        val cleaned = value.trim()
        require(cleaned.length <= NOTE_MAX) { "Notes are too long (maximum $NOTE_MAX characters)." }
        return cleaned.ifBlank { null }
    }
}
