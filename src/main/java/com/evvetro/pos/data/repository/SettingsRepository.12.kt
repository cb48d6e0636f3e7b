package com.evvetro.pos.data.repository

import java.nio.charset.StandardCharsets
import java.util.Base64
import java.util.Locale
import javax.inject.Singleton

// Builds the settings key prefixes for each business area, and encodes and decodes currency
// definitions, budget entries, and name sets for storage.
@Singleton
class SettingsRepository {
    private fun generalPrefix(businessId: String): String = "general.$businessId."
    private fun sharedSyncPrefix(businessId: String): String = "shared_settings.sync.$businessId."
    private fun capabilityPrefix(businessId: String): String = "capabilities.$businessId."
    private fun operationsPrefix(businessId: String): String = "operations.$businessId."
    private fun financePrefix(businessId: String): String = "finance.$businessId."
    private fun securityPrefix(businessId: String): String = "security.$businessId."
    private fun modulePrefix(businessId: String): String = "modules.$businessId."

    // Trims and upper-cases a currency code, falling back to GHS when it is blank.
    private fun normalizeCurrencyCode(value: String): String =
        value.trim().uppercase(Locale.ROOT).ifBlank { "GHS" }

    // Stores a currency as its encoded code, name and symbol joined by dots.
    private fun encodeCurrency(definition: CurrencyDefinition): String {
        return listOf(
            encodeText(definition.code),
            encodeText(definition.name),
            encodeText(definition.symbol)
        ).joinToString(".")
    }

    // Reads a stored currency back, rejecting malformed code/name/symbol metadata.
    private fun decodeCurrency(value: String): CurrencyDefinition? {
        val parts = value.split('.')
        // Encoded fields contain no dots, so a valid entry always splits into exactly three parts.
        if (parts.size != 3) return null
        val definition = runCatching {
            CurrencyDefinition(
                code = normalizeCurrencyCode(decodeText(parts[0])),
                name = decodeText(parts[1]),
                symbol = decodeText(parts[2]),
                active = true
            )
        }.getOrNull() ?: return null
        return definition
            .takeIf {
                // The code is normalized before this check, so a lower-case stored code still
                // passes.
                Regex("^[A-Z]{3,5}$").matches(it.code) &&
                    it.name.isNotBlank() &&
                    it.symbol.isNotBlank()
            }
    }

    // Stores a budget as its encoded category and amount joined by a dot.
    private fun encodeBudget(entry: Map.Entry<String, Long>): String =
        encodeBudget(entry.key, entry.value)

    private fun encodeBudget(category: String, amountMinor: Long): String =
        "${encodeText(category)}.$amountMinor"

    private fun decodeBudget(value: String): Pair<String, Long>? {
        // Only the amount follows the last dot. A dot at index 0 means an empty category, and one
        // at the end means an empty amount; both are rejected. For example, "Rm9vZA.1500" decodes
        // to "Food" to 1500.
        val separator = value.lastIndexOf('.')
        if (separator <= 0 || separator >= value.lastIndex) return null
        // An undecodable category becomes empty and is then rejected as blank.
        val category = runCatching { decodeText(value.substring(0, separator)) }
            .getOrNull()
            ?.trim()
            .orEmpty()
        val amountMinor = value.substring(separator + 1).toLongOrNull() ?: return null
        // toLongOrNull accepts "-5", so negative amounts are rejected here.
        if (category.isBlank() || amountMinor < 0) return null
        return category to amountMinor
    }

    // Decodes stored names, dropping undecodable and blank ones, removing case-insensitive duplicates
    // and sorting the rest.
    private fun decodeNameSet(values: Set<String>): List<String> {
        return values.mapNotNull { encoded ->
            runCatching { decodeText(encoded) }
                .getOrNull()
                ?.trim()
                ?.takeIf { it.isNotBlank() }
        }.distinctBy { it.lowercase(Locale.ROOT) }
            .sortedBy { it.lowercase(Locale.ROOT) }
    }

    /**
     * URL-safe Base64 without padding emits only letters, digits, '-' and '_', never '.', so
     * callers can safely join encoded fields with dots.
     */
    private fun encodeText(value: String): String =
        Base64.getUrlEncoder()
            .withoutPadding()
            .encodeToString(value.toByteArray(StandardCharsets.UTF_8))

    private fun decodeText(value: String): String =
        String(Base64.getUrlDecoder().decode(value), StandardCharsets.UTF_8)

    companion object
}
