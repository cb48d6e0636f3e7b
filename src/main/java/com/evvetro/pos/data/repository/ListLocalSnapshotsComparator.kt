package com.evvetro.pos.data.repository

import java.io.File
import java.util.Comparator

import kotlin.comparisons.compareValues

class ListLocalSnapshotsComparator<T> : Comparator<File> {
    /**
     * Arguments are swapped, so the newest lastModified sorts first.
     */
    override fun compare(a: File, b: File): Int = compareValues(b.lastModified(), a.lastModified())
}
