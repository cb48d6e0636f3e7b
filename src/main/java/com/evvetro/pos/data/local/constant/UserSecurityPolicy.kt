/*
 * Holds login limits and helpers for a credential state string, such as LOCAL, NEEDS_SETUP, or
 * TEMPORARY: followed by an expiry time in epoch milliseconds. The validators return the first
 * failing rule's message, or null when the input is accepted.
 */
package com.evvetro.pos.data.local.constant

object UserSecurityPolicy {

    const val CREDENTIAL_LOCAL = "LOCAL"
    const val CREDENTIAL_NEEDS_SETUP = "NEEDS_SETUP"
    const val CREDENTIAL_TEMPORARY_PREFIX = "TEMPORARY:"

    const val MAX_FAILED_ATTEMPTS = 5
    const val LOCKOUT_MINUTES = 15
    const val TEMPORARY_PASSWORD_HOURS = 24

    fun temporaryCredentialState(nowMs: Long = System.currentTimeMillis()): String {
        // 24 hours is 86,400,000 ms, and the L suffixes keep the product in Long. For example,
        // nowMs 1,000 gives "TEMPORARY:86401000".
        val expiresAt = nowMs + TEMPORARY_PASSWORD_HOURS * 60L * 60L * 1_000L
        return "$CREDENTIAL_TEMPORARY_PREFIX$expiresAt"
    }

    fun isTemporaryCredential(state: String): Boolean {
        // Trimming and uppercasing let " temporary:5" count as temporary.
        return state.trim().uppercase().startsWith(CREDENTIAL_TEMPORARY_PREFIX)
    }

    fun temporaryCredentialExpiresAt(state: String): Long? {
        if (!isTemporaryCredential(state)) return null
        // Takes the text after the first colon and gives null if it is not a valid Long.
        return state
            .substringAfter(':', missingDelimiterValue = "")
            .toLongOrNull()
    }

    fun hasUsableLocalCredential(state: String): Boolean {
        // Only the state text is checked, not the expiry time, so NEEDS_SETUP is not usable.
        return state.equals(CREDENTIAL_LOCAL, ignoreCase = true) || isTemporaryCredential(state)
    }

    fun requiresPasswordChange(state: String): Boolean {
        return isTemporaryCredential(state)
    }

    fun validatePassword(password: String, label: String = "Password"): String? {
        // Rules run in order, so "abc" reports length first. Any non-letter, non-digit counts as
        // special, so "Abcdefg1!" passes.
        return when {
            password.length < 8 -> "$label must contain at least 8 characters."
            password != password.trim() -> "$label cannot start or end with spaces."
            password.none { it.isLowerCase() } -> "$label must contain at least one lowercase letter."
            password.none { it.isUpperCase() } -> "$label must contain at least one uppercase letter."
            password.none { it.isDigit() } -> "$label must contain at least one number."
            password.none { !it.isLetterOrDigit() } -> "$label must contain at least one special character."
            else -> null
        }
    }

    fun validatePin(pin: String, label: String = "PIN"): String? {
        val value = pin.trim()
        // A blank PIN counts as no PIN. Other input is trimmed first, so " 1234 " passes while
        // "123" fails on length.
        if (value.isBlank()) return null
        return when {
            value.any { !it.isDigit() } -> "$label must contain digits only."
            value.length < 4 -> "$label must contain at least 4 digits."
            value.length > 8 -> "$label cannot contain more than 8 digits."
            else -> null
        }
    }
}
