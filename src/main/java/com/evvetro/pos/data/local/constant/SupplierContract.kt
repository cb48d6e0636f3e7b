/*
 * Checks and normalizes each supplier field on its own, in the same way as the customer rules,
 * with supplier-worded phone and email messages and an extra contact-person field. Every check
 * uses require, so a rejected value throws IllegalArgumentException carrying the message shown.
 */
package com.evvetro.pos.data.local.constant

/**
 * Validation and normalization rules for supplier fields. Blank optional values become null and
 * invalid input fails with a message that can be shown to the user.
 */
object SupplierContract {
    const val PAGE_SIZE = 25
    const val NAME_MAX = 120
    const val PHONE_MAX_DIGITS = 15
    const val PHONE_MIN_DIGITS = 7
    const val EMAIL_MAX = 160
    const val ADDRESS_MAX = 240
    const val CONTACT_PERSON_MAX = 120
    const val NOTE_MAX = 500

    private val phoneAllowedRegex = Regex("^[+0-9\\s().-]+$")
    private val emailRegex = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

    /**
     * Collapses every run of whitespace to one space after trimming; blank input gives "", not
     * null.
     */
    fun cleanName(value: String): String = value.trim().replace(Regex("\\s+"), " ")

    fun normalizePhone(value: String): String? {
        val trimmed = value.trim()
        if (trimmed.isBlank()) return null

        // '+' passes the character class wherever it sits; drop(1) rejects it anywhere but the
        // first position.
        require(phoneAllowedRegex.matches(trimmed) && trimmed.drop(1).none { it == '+' }) {
            "Enter a valid supplier phone number or leave it blank."
        }

        val digits = buildString {
            trimmed.forEach { if (it.isDigit()) append(it) }
        }
        // The until bound makes the range 7 to 15 digits inclusive, so six digits fail and fifteen
        // pass.
        require(digits.length in PHONE_MIN_DIGITS until (PHONE_MAX_DIGITS + 1)) {
            "Enter a valid supplier phone number or leave it blank."
        }

        // The sign survives only when it led the input: "0244 123 456" returns "0244123456", while
        // "+44 20 7946 0000" returns "+442079460000".
        val sign = if (trimmed.startsWith('+')) "+" else ""
        return sign + digits
    }

    fun normalizeEmail(value: String): String? {
        // Lowercased first, so the 160-character limit and the pattern apply to the form that is
        // stored.
        val cleaned = value.trim().lowercase()
        if (cleaned.isBlank()) return null

        require(cleaned.length <= EMAIL_MAX && emailRegex.matches(cleaned)) {
            "Enter a valid supplier email address or leave it blank."
        }
        return cleaned
    }

    fun cleanAddress(value: String): String? {
        val cleaned = value.trim()
        require(cleaned.length <= ADDRESS_MAX) { "Address is too long (maximum $ADDRESS_MAX characters)." }
        return cleaned.ifBlank { null }
    }

    fun cleanContactPerson(value: String): String? {
        // Whitespace is collapsed before the limit is checked, so "A   B" counts as three
        // characters.
        val cleaned = value.trim().replace(Regex("\\s+"), " ")
        require(cleaned.length <= CONTACT_PERSON_MAX) {
            "Contact person is too long (maximum $CONTACT_PERSON_MAX characters)."
        }
        return cleaned.ifBlank { null }
    }

    fun cleanNote(value: String): String? {
        val cleaned = value.trim()
        require(cleaned.length <= NOTE_MAX) { "Notes are too long (maximum $NOTE_MAX characters)." }
        return cleaned.ifBlank { null }
    }
}
