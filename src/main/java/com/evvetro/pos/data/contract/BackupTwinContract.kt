/*
 * Holds backup interval and retention defaults; a requested interval outside the allowed range
 * falls back to the default.
 */
package com.evvetro.pos.data.contract

object BackupTwinContract {
    const val CHANGE_AWARE = true
    const val DEFAULT_INTERVAL_MINUTES: Int = 1_440
    const val MIN_INTERVAL_MINUTES: Int = 1
    const val MAX_INTERVAL_MINUTES: Int = 5_256_000
    const val DEFAULT_RETENTION_COUNT: Int = 5
    val RETENTION_OPTIONS: Set<Int> = setOf(3, 5, 10, 20)

    const val RECEIPT_KEY_POLICY = "preserve-device-keystore"

    /**
     * Out-of-range values are replaced, not clamped: 0 and 6,000,000 both become 1,440.
     */
    fun normalizeIntervalMinutes(raw: Int): Int =
        raw.takeIf { it in MIN_INTERVAL_MINUTES..MAX_INTERVAL_MINUTES } ?: DEFAULT_INTERVAL_MINUTES
}
