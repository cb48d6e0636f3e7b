package com.evvetro.pos.data.repository

import com.evvetro.pos.data.cloud.CloudIncomingChange

/**
 * Elements must be CloudIncomingChange, or the cast throws. Orders ascending by applyPriority.
 */
class SyncPriorityComparator1<T>(private val repository: CloudSyncRepository) : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(repository.applyPriority((a as CloudIncomingChange).entityType), repository.applyPriority((b as CloudIncomingChange).entityType))
}
