/*
 * Tidies product-name casing and builds SKU strings. The public base joins a three-character
 * category prefix to up to three name parts of eight characters each, and candidate appends a
 * zero-padded index to that.
 */
package com.evvetro.pos.util

object ProductSku {
    fun normalizeName(value: String): String {
        val uppercaseWords = setOf(
            "ac", "cpu", "dc", "gb", "gpu", "hdd", "hdmi", "hp", "lcd", "led",
            "nvme", "pc", "ram", "sku", "ssd", "tb", "tv", "ups", "usb",
        )
        return value.trim().split(Regex("\\s+"))
            .filter { it.isNotEmpty() }
            .joinToString(" ") { word ->
                val lettersOnly = word.filter(Char::isLetter)
                when {
                    lettersOnly.lowercase() in uppercaseWords -> word.uppercase()
                    // Words that already have inner capitals or are all-caps with at least two
                    // letters keep their form; the rest become capitalised.
                    word.drop(1).any(Char::isUpperCase) -> word
                    lettersOnly.length >= 2 && lettersOnly == lettersOnly.uppercase() -> word
                    else -> word.take(1).uppercase() + word.drop(1).lowercase()
                }
            }
    }

    private fun base(source: String, fallback: String, maxPerPart: Int): String =
        source.uppercase().split(Regex("[^A-Z0-9]+"))
            .filter { it.isNotEmpty() }
            .take(3)
            .joinToString("-") { it.take(maxPerPart) }
            .ifBlank { fallback }

    /**
     * Example: category "Home Audio" gives "HOM-AUD", cut to "HOM"; name "Bluetooth speaker" gives
     * "BLUETOOT-SPEAKER"; index 7 yields "HOM-BLUETOOT-SPEAKER-007".
     */
    fun base(name: String, category: String): String =
        base(category.ifBlank { "General" }, "GEN", 3).substringBefore("-") + "-" +
            base(name, "PRD", 8)

    fun candidate(name: String, category: String, index: Int): String =
        "${base(name, category)}-${index.toString().padStart(3, '0')}"
}
