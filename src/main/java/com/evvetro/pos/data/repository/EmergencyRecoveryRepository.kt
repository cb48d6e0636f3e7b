package com.evvetro.pos.data.repository

import java.util.Locale

import org.json.JSONArray

/**
 * A null array yields an empty list.
 */
private fun JSONArray?.toStringList(): List<String> {
    if (this == null) return emptyList()
    // Entries are trimmed and upper-cased with Locale.ROOT so the result does not depend on device
    // locale; blank entries are dropped.
    return (0 until length()).mapNotNull { index ->
        optString(index).trim().uppercase(Locale.ROOT).takeIf { it.isNotBlank() }
    }
}
