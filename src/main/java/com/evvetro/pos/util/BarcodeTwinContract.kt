/*
 * Cleans up barcode text and compares a stored code with a scanned one, treating any rejected
 * value as having no code at all.
 */
package com.evvetro.pos.util

object BarcodeTwinContract {
    const val MAX_LENGTH: Int = 128

    fun normalize(value: String?): String {
        val normalized = (value ?: "").trim()
        // Blank, over-long or control-character codes are rejected as empty.
        if (normalized.isBlank() || normalized.length > MAX_LENGTH || normalized.any { it.code < 32 || it.code == 127 }) return ""
        return normalized
    }

    fun matches(stored: String?, scanned: String?): Boolean {
        val storedCode = normalize(stored)
        val scannedCode = normalize(scanned)
        // Two rejected codes both normalize to empty, and the blank checks stop them from counting
        // as a match; for example "  ABC " matches "ABC".
        return storedCode.isNotBlank() && scannedCode.isNotBlank() && storedCode == scannedCode
    }
}
