package com.evvetro.pos.data.repository

import com.evvetro.pos.data.cloud.CloudIncomingChange

/**
 * Keeps the base order. Ties are broken by ascending changeSeq, and elements must be
 * CloudIncomingChange.
 */
class SyncPriorityThenSeqComparator2<T>(private val baseComparator: Comparator<T>) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
            val comparison = baseComparator.compare(a, b)
            if (comparison != 0) return comparison
            return compareValues((a as CloudIncomingChange).changeSeq, (b as CloudIncomingChange).changeSeq)
    }
}
