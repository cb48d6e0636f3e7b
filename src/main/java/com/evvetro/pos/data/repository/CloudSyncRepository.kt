package com.evvetro.pos.data.repository

import org.json.JSONObject

/**
 * Absent keys, JSON null and blank strings all return null.
 */
private fun JSONObject.nullableString(key: String): String? =
    if (has(key) && !isNull(key)) {
        optString(key).takeIf { value -> value.isNotBlank() }
    } else {
        null
    }
