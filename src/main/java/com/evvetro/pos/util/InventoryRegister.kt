/*
 * Filters, sorts, labels and totals inventory rows for a register view, and keeps no state. select
 * sends each row through matches, which checks a normalized query against the product's name, SKU,
 * barcode, category and unit. It then applies an optional category filter and orders the remaining
 * rows, with compareIds breaking ties. stockUnit, formatQuantity and valuation are separate
 * helpers for display and totals.
 */
package com.evvetro.pos.util

import com.evvetro.pos.data.local.model.InventoryProductRow
import java.text.Normalizer
import java.util.Locale
import kotlin.math.abs

object InventoryRegister {
    /**
     * Lowercases the text, turns ß into ss, strips accents through NFKD plus mark removal, and
     * collapses punctuation runs into single spaces, so "Café-Crème ß" becomes "cafe creme ss".
     */
    fun normalize(value: String): String = value
        .lowercase(Locale.ROOT)
        .replace("ß", "ss")
        .let { Normalizer.normalize(it, Normalizer.Form.NFKD) }
        .replace(Regex("\\p{M}"), "")
        .replace(Regex("[^\\p{L}\\p{N}_]+"), " ")
        .trim()
        .replace(Regex("\\s+"), " ")

    fun matches(row: InventoryProductRow, query: String): Boolean {
        val normalizedQuery = normalize(query)
        // A blank or punctuation-only query matches every row.
        if (normalizedQuery.isEmpty()) return true
        val searchable = listOf(
            row.product.name,
            row.product.sku,
            row.product.barcode.orEmpty(),
            row.product.categoryName.orEmpty(),
            row.product.unitName,
        ).map(::normalize).filter { it.isNotEmpty() }.joinToString(" ")
        val compact = searchable.replace(" ", "")
        val queryCompact = normalizedQuery.replace(" ", "")
        // A row matches in any of three ways: the whole phrase, the phrase with spaces removed, or
        // every query word found somewhere. The query "coca 500" against the name "Coca-Cola
        // 500ml" fails the first two tests but passes the word test.
        return searchable.contains(normalizedQuery) || compact.contains(queryCompact) ||
            normalizedQuery.split(" ").all { searchable.contains(it) || compact.contains(it) }
    }

    fun stockUnit(row: InventoryProductRow): String = when {
        // The cases are checked in order: untracked wins, then the parsed native-pack model, then
        // a raw text search of the config for a pack stock-entry unit, which yields "piece".
        !row.product.trackStock -> "Not tracked"
        UnitPricing.parseConfig(row.product.unitPricingConfigJson).baseStockUnitModel == "native_pack_v1" -> "pack"
        Regex("\"stock_entry_unit\"\\s*:\\s*\"pack\"").containsMatchIn(row.product.unitPricingConfigJson) -> "piece"
        else -> row.product.unitName
    }

    /**
     * Nonzero magnitudes under 0.001 print exactly, so 0.00025 shows as "0.00025"; all other
     * values go to Numbers.formatQuantity.
     */
    fun formatQuantity(value: Double): String = if (value.isFinite() && abs(value) > 0.0 && abs(value) < 0.001) {
        java.math.BigDecimal.valueOf(value).stripTrailingZeros().toPlainString()
    } else {
        Numbers.formatQuantity(value)
    }

    fun valuation(rows: List<InventoryProductRow>, retail: Boolean = false): Long =
        rows.filter { it.product.isActive && it.product.trackStock }
            .fold(java.math.BigDecimal.ZERO) { total, row ->
                require(row.quantityOnHand.isFinite())
                // Only active, stock-tracked rows count, and a non-finite quantity throws. Each
                // row adds quantity times the chosen minor-unit price exactly; for example, 2.5 ×
                // 199 adds 497.5, and the final half-up rounding gives 498. A total beyond the
                // Long range throws ArithmeticException.
                val price = if (retail) row.product.retailPriceMinor else row.product.costPriceMinor
                total + java.math.BigDecimal.valueOf(row.quantityOnHand) * java.math.BigDecimal.valueOf(price)
            }
            .setScale(0, java.math.RoundingMode.HALF_UP)
            .longValueExact()

    fun select(
        rows: List<InventoryProductRow>,
        query: String = "",
        category: String = "",
        sort: InventoryRegisterSort = InventoryRegisterSort.NEWEST,
        expiry: Map<String, Long> = emptyMap(),
    ): List<InventoryProductRow> {
        return rows
            .filter { matches(it, query) }
            .filter { category.isBlank() || (it.product.categoryName.orEmpty()).trim().equals(category.trim(), ignoreCase = true) }
            .sortedWith { left, right ->
                val l = left.product
                val r = right.product
                val primary = when (sort) {
                    InventoryRegisterSort.NEWEST -> compareValues(r.createdAt, l.createdAt)
                    InventoryRegisterSort.OLDEST -> compareValues(l.createdAt, r.createdAt)
                    InventoryRegisterSort.NAME_ASC -> compareValues(l.name.lowercase(Locale.ROOT), r.name.lowercase(Locale.ROOT))
                    InventoryRegisterSort.NAME_DESC -> compareValues(r.name.lowercase(Locale.ROOT), l.name.lowercase(Locale.ROOT))
                    // Untracked products sort as quantity 0 in both quantity orders.
                    InventoryRegisterSort.QUANTITY_ASC -> compareValues(if (l.trackStock) left.quantityOnHand else 0.0, if (r.trackStock) right.quantityOnHand else 0.0)
                    InventoryRegisterSort.QUANTITY_DESC -> compareValues(if (r.trackStock) right.quantityOnHand else 0.0, if (l.trackStock) left.quantityOnHand else 0.0)
                    InventoryRegisterSort.EXPIRY_ASC, InventoryRegisterSort.EXPIRY_DESC -> {
                        // An entry in the expiry map for this id takes precedence over the
                        // product's own expiryAt.
                        val leftExpiry = expiry[l.id] ?: l.expiryAt
                        val rightExpiry = expiry[r.id] ?: r.expiryAt
                        when {
                            leftExpiry == null && rightExpiry == null -> 0
                            // Products with no expiry go last in both ascending and descending
                            // order.
                            leftExpiry == null -> 1
                            rightExpiry == null -> -1
                            sort == InventoryRegisterSort.EXPIRY_ASC -> compareValues(leftExpiry, rightExpiry)
                            else -> compareValues(rightExpiry, leftExpiry)
                        }
                    }
                }
                // Ties fall back to id order, reversed for NEWEST so that it mirrors OLDEST.
                if (primary != 0) primary
                else if (sort == InventoryRegisterSort.NEWEST) compareIds(r.id, l.id) else compareIds(l.id, r.id)
            }
    }

    private fun compareIds(a: String, b: String): Int {
        val aLong = a.toLongOrNull()
        val bLong = b.toLongOrNull()
        // Numeric ids compare by value, so "9" sorts before "10"; if either id is not a whole
        // number, plain string order applies.
        return if (aLong != null && bLong != null) aLong.compareTo(bLong) else a.compareTo(b)
    }
}
