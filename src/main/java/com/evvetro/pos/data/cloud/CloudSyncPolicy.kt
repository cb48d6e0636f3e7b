/*
 * Computes sync timing: retry backoff, the next scheduler wake-up and retry countdown text. It
 * also checks each pull page before the cursor is trusted. All functions are pure and take the
 * current time as an argument.
 */
package com.evvetro.pos.data.cloud

/** Centralises Cloud Sync limits and schedule policy. */
object CloudSyncPolicy {
    const val HEALTHY_POLL_MS = 45_000L

    const val OFFLINE_RECHECK_MS = 5_000L

    const val LOCAL_PENDING_CHECK_MS = 1_500L

    /** Backoff grows with consecutive failures and is capped at five minutes. */
    fun retryDelayMs(consecutiveFailures: Int): Long {
        // Zero or a negative count is treated as the first failure, giving 15 s.
        val failureCount = consecutiveFailures.coerceAtLeast(1)
        return when (failureCount) {
            1 -> 15_000L
            2 -> 30_000L
            3 -> 60_000L
            4 -> 120_000L
            else -> 300_000L
        }
    }

    fun nextCheckDelayMs(
        autoSync: Boolean,
        nextRetryAt: Long,
        nextAutoSyncAt: Long,
        now: Long
    ): Long {
        if (!autoSync) return HEALTHY_POLL_MS
        // Waits for the later of the two deadlines. For example, retry at now+10_000 and auto-sync
        // at now+500 gives 10_000, which is then clamped to 1_500, so the check re-runs often.
        val nextScheduledAt = maxOf(nextRetryAt, nextAutoSyncAt)
        if (nextScheduledAt <= now) return 1_000L
        return (nextScheduledAt - now).coerceIn(750L, LOCAL_PENDING_CHECK_MS)
    }

    /** Guards the durable cursor from moving backwards or through an unbounded backend page sequence. */
    fun validatePullPage(cursor: Long, nextCursor: Long, hasMore: Boolean, page: Int, maxPages: Int) {
        require(nextCursor >= cursor) { "Cloud sync cursor moved backwards." }
        require(!hasMore || nextCursor > cursor) { "Cloud sync cursor did not advance." }
        // With maxPages = 10, page 9 reporting hasMore fails. This caps a pull at 10 pages,
        // assuming page counts from zero.
        require(!hasMore || page + 1 < maxPages) {
            "Cloud sync pull exceeded the safe page limit; retry without advancing the durable cursor."
        }
    }

    fun retryLabel(now: Long, retryAt: Long): String {
        if (retryAt <= now) return "Retrying shortly"
        // Integer division floors: 90_500 ms gives 90 s, shown as "1 min", and 150 s gives "2
        // min".
        val seconds = ((retryAt - now) / 1_000L).coerceAtLeast(1L)
        return when {
            seconds < 60L -> "Retrying in ${seconds}s"
            seconds < 120L -> "Retrying in 1 min"
            else -> "Retrying in ${seconds / 60L} min"
        }
    }
}
