package com.evvetro.pos.data.repository

import java.util.Locale

private class DecodeNameSetComparator: java.util.Comparator<String> {
    override fun compare(
        v1: String,
        v2: String
    ): Int {
        // Locale.ROOT keeps ordering independent of device language; names differing only in case
        // compare equal.
        return compareValues(v1.lowercase(Locale.ROOT), v2.lowercase(Locale.ROOT))
    }
}
