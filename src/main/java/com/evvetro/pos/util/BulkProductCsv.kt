/*
 * Turns product-import CSV text into rows keyed by canonical column names, reporting problems as
 * error and warning strings instead of throwing. parse sends the text through the quote-aware
 * tokenizer parseRecords. It then normalizes each header, resolves it through the alias table or
 * the canonical list, checks for unsupported, duplicate and missing columns, and builds a Row from
 * each later record. numericError is a separate check on a values map such as Row.values.
 * templateCsv offers a sample file whose headers are aliases that parse accepts.
 */
package com.evvetro.pos.util

import java.util.Locale

object BulkProductCsv {

    /**
     * Checked after alias resolution, so a header of "price" satisfies unit_price; all missing
     * names go into one sorted error.
     */
    val requiredColumns = setOf("name", "unit_price", "cost_price", "opening_stock")

    /**
     * Fallback lookup in parse: a normalized header that is not an alias key but appears here maps
     * to itself.
     */
    val allColumns = listOf(
        "name", "category", "sku", "barcode", "cost_price", "unit_price", "opening_stock",
        "expiry_date", "unit_name", "wholesale_price", "piece_wholesale_mode", "piece_wholesale_value",
        "pack_quantity", "pack_price", "pack_retail_mode", "pack_retail_value",
        "pack_wholesale_price", "pack_wholesale_mode", "pack_wholesale_value", "packs_per_box",
        "box_quantity", "box_price", "box_retail_mode", "box_retail_value",
        "box_wholesale_price", "box_wholesale_mode", "box_wholesale_value",
        "default_sale_unit", "low_stock_threshold",
    )

    /**
     * Keys are normalized headers. The "__ignored__" target is dropped with a warning, the same as
     * an unrecognized header.
     */
    private val headerAliases = mapOf(
        "product_name" to "name", "product" to "name", "item_name" to "name", "item" to "name", "name" to "name",
        "sku" to "sku", "product_code" to "sku", "code" to "sku",
        "barcode" to "barcode", "bar_code" to "barcode",
        "category" to "category",
        "selling_price" to "unit_price", "sale_price" to "unit_price", "price" to "unit_price",
        "unit_price" to "unit_price", "retail_price" to "unit_price", "retail" to "unit_price",
        "cost_price" to "cost_price", "cost" to "cost_price", "buying_price" to "cost_price",
        "quantity" to "opening_stock", "qty" to "opening_stock", "stock" to "opening_stock", "opening_stock" to "opening_stock",
        "unit" to "unit_name", "unit_name" to "unit_name", "wholesale_price" to "wholesale_price",
        "wholesale" to "wholesale_price", "piece_wholesale_mode" to "piece_wholesale_mode",
        "piece_wholesale_value" to "piece_wholesale_value", "pack_quantity" to "pack_quantity",
        "units_per_pack" to "pack_quantity", "pack_price" to "pack_price", "pack_retail_mode" to "pack_retail_mode",
        "pack_retail_value" to "pack_retail_value", "pack_wholesale_price" to "pack_wholesale_price",
        "pack_wholesale_mode" to "pack_wholesale_mode", "pack_wholesale_value" to "pack_wholesale_value",
        "packs_per_box" to "packs_per_box", "box_quantity" to "box_quantity", "units_per_box" to "box_quantity",
        "box_price" to "box_price", "box_retail_mode" to "box_retail_mode", "box_retail_value" to "box_retail_value",
        "box_wholesale_price" to "box_wholesale_price", "box_wholesale_mode" to "box_wholesale_mode",
        "box_wholesale_value" to "box_wholesale_value", "default_sale_unit" to "default_sale_unit",
        "low_stock_threshold" to "low_stock_threshold", "low_stock" to "low_stock_threshold",
        "reorder_level" to "low_stock_threshold", "min_stock" to "low_stock_threshold", "minimum_stock" to "low_stock_threshold",
        "expiry" to "expiry_date", "expiry_date" to "expiry_date", "expiration_date" to "expiry_date",
        "description" to "__ignored__", "notes" to "__ignored__",
    )

    /**
     * lineNumber is the line the record starts on, so newlines inside quoted cells do not shift
     * it. values holds only mapped columns, with each cell trimmed.
     */
    data class Row(val lineNumber: Int, val values: Map<String, String>)
    data class ParseResult(
        val rows: List<Row>,
        val errors: List<String>,
        val mappedHeaders: List<String>,
        val warnings: List<String> = emptyList(),
    ) {
        // Both conditions are needed, though parse already adds an error when the header is valid
        // but no data rows survive.
        val isValid: Boolean get() = errors.isEmpty() && rows.isNotEmpty()
    }

    fun parse(text: String): ParseResult {
        val records = try {
            // Stripping the byte-order mark matters when the first header is quoted: otherwise the
            // mark would already be in the field and the opening quote would raise "unexpected
            // quote".
            parseRecords(text.removePrefix("\uFEFF"))
        } catch (e: IllegalArgumentException) {
            // A tokenizer failure yields a result with one error and no headers or rows.
            return ParseResult(emptyList(), listOf(e.message ?: "Malformed CSV."), emptyList())
        }
        if (records.isEmpty()) return ParseResult(emptyList(), listOf("The CSV is empty."), emptyList())
        val rawHeaders = records.first().second
        val normalized = rawHeaders.map(::normalizeHeader)
        // Example: " Selling Price " normalizes to "selling_price" and resolves to unit_price;
        // "Colour" resolves to "__unknown__".
        val mapped = normalized.map { headerAliases[it] ?: if (it in allColumns) it else "__unknown__" }
        // Matched on normalized text, so a header "Is Active" is caught as is_active.
        val errors = normalized.filter {
            it in setOf(
                "track_stock", "base_stock_unit_model", "unit_pricing_config", "is_active", "isactive", "deleted"
            )
        }.map { "Unsupported stock/model column: $it. Use the individual editor." }.toMutableList()
        // Filters by index because normalized and mapped line up position by position; the warning
        // shows the normalized name.
        val warnings = normalized.filterIndexed { index, _ -> mapped[index] in setOf("__unknown__", "__ignored__") }
            .map { "Ignored column: $it." }
        // Duplicates are counted after aliasing, so "price" and "selling_price" in one header both
        // become unit_price and raise an error.
        mapped.filter { it !in setOf("__unknown__", "__ignored__") }
            .groupingBy { it }.eachCount().filterValues { it > 1 }.keys
            .takeIf { it.isNotEmpty() }
            ?.let { errors += "Duplicate CSV column(s): ${it.sorted().joinToString(", ")}." }
        (requiredColumns - mapped.toSet())
            .takeIf { it.isNotEmpty() }
            ?.let { errors += "Missing required column(s): ${it.sorted().joinToString(", ")}." }

        val rows = records.drop(1).mapNotNull { (line, cells) ->
            if (cells.all { it.isBlank() }) return@mapNotNull null
            // The count must equal the full header width, including ignored and unknown columns; a
            // mismatched line is reported and skipped, and the other lines still parse.
            if (cells.size != rawHeaders.size) {
                errors += "Line $line: expected ${rawHeaders.size} cells, found ${cells.size}."
                return@mapNotNull null
            }
            val values = mapped.indices.filter { mapped[it] != "__unknown__" && mapped[it] != "__ignored__" }
                .associate { mapped[it] to cells.getOrNull(it).orEmpty().trim() }
            // A row whose only filled cells are in ignored or unknown columns is dropped without
            // an error.
            if (values.values.all { it.isBlank() }) null else Row(line, values)
        }
        // Added only when no other error exists, so a bad header is not followed by a misleading
        // "no rows" message.
        if (rows.isEmpty() && errors.isEmpty()) errors += "The CSV has headers but no product rows."
        return ParseResult(rows, errors, mapped, warnings)
    }

    /**
     * Each sample row has the same 29 cells as the header, and the headers go through
     * headerAliases, so the template parses without errors.
     */
    val templateCsv: String = buildString {
        appendLine(
            listOf(
                "product_name", "category", "sku", "barcode", "cost_price", "selling_price", "quantity",
                "unit_name", "wholesale_price", "piece_wholesale_mode", "piece_wholesale_value", "pack_quantity",
                "pack_price", "pack_retail_mode", "pack_retail_value", "pack_wholesale_price",
                "pack_wholesale_mode", "pack_wholesale_value", "packs_per_box", "box_quantity", "box_price",
                "box_retail_mode", "box_retail_value", "box_wholesale_price", "box_wholesale_mode",
                "box_wholesale_value", "default_sale_unit", "low_stock_threshold", "expiry_date",
            ).joinToString(",")
        )
        appendLine("Coca Cola 500ml,Beverages,,1234567890123,5.00,8.00,100,piece,7.00,manual,0,6,,discount,5,,multiply,0,4,24,,discount,10,,multiply,0,piece,24,2027-12-31")
        appendLine("Bottle Water 1.5L,Beverages,,1234567890125,2.00,4.00,200,piece,3.50,manual,0,6,,multiply,0,,multiply,0,2,12,,discount,8,,multiply,0,piece,36,2028-01-15")
    }

    /**
     * Returns the first failure in the map's iteration order, or null. Blank values are skipped,
     * so optional numeric columns may stay empty.
     */
    fun numericError(values: Map<String, String>): String? {
        val money = setOf(
            "cost_price", "unit_price", "wholesale_price", "pack_price",
            "pack_wholesale_price", "box_price", "box_wholesale_price",
        )
        val numeric = money + setOf(
            "opening_stock", "pack_quantity", "packs_per_box", "box_quantity",
            "low_stock_threshold", "piece_wholesale_value", "pack_retail_value", "pack_wholesale_value",
            "box_retail_value", "box_wholesale_value",
        )
        for ((field, value) in values) {
            if (field !in numeric || value.isBlank()) continue
            // Plain BigDecimal syntax, so text such as "1,000" or "abc" fails here.
            val number = value.toBigDecimalOrNull() ?: return "$field must be a finite number."
            // Zero is tested first, so a zero price gets the "positive" message; a negative price
            // falls through to the next check.
            if (field in setOf("cost_price", "unit_price") && number.signum() == 0) {
                return "$field must be positive for bulk imports."
            }
            if (number.abs().toDouble().isInfinite() || number.signum() < 0) {
                return "$field must be a non-negative finite number."
            }
            val maximumScale = if (field in money) 2 else 6
            // Trailing zeros are removed first: "5.000" has scale 0 and passes, while "5.125" has
            // scale 3 and fails for money fields.
            if (number.stripTrailingZeros().scale() > maximumScale) {
                return "$field supports at most $maximumScale decimal places."
            }
        }
        return null
    }

    /**
     * Each run of non-alphanumeric characters collapses into one underscore and edge underscores
     * are removed, so "Units per Pack" becomes "units_per_pack".
     */
    private fun normalizeHeader(raw: String): String =
        raw.trim().lowercase(Locale.ROOT).replace(Regex("[^a-z0-9]+"), "_").trim('_')

    // Splits RFC 4180-style CSV into non-blank records, each paired with the line it starts on.
    private fun parseRecords(text: String): List<Pair<Int, List<String>>> {
        // The limit counts characters, not bytes.
        if (text.length > 10_000_000) throw IllegalArgumentException("CSV exceeds the 10 MB text limit.")
        if (text.isBlank()) return emptyList()
        val records = mutableListOf<Pair<Int, List<String>>>()
        // fieldFinished marks a closed quoted field, which may only be followed by a comma or a
        // line break.
        var row = mutableListOf<String>(); val field = StringBuilder()
        var inQuotes = false; var fieldFinished = false
        // line counts physical lines, including those inside quotes; startLine holds the line of
        // the record in progress for Row.lineNumber.
        var line = 1; var startLine = 1
        fun finishField() { row += field.toString(); field.setLength(0); fieldFinished = false }
        fun finishRecord() {
            finishField()
            // All-blank records are dropped here, but line numbering still advances past them.
            if (row.any(String::isNotBlank)) records += startLine to row.toList()
            row = mutableListOf()
        }
        var i = 0
        while (i < text.length) {
            val ch = text[i]
            when {
                inQuotes -> when (ch) {
                    '"' -> if (i + 1 < text.length && text[i + 1] == '"') { field.append('"'); i++ } else {
                        inQuotes = false; fieldFinished = true
                    }
                    else -> { field.append(ch); if (ch == '\n') line++ }
                }
                // CRLF is consumed as a single break, and a lone CR also ends a record.
                ch == '\n' || ch == '\r' -> {
                    if (ch == '\r' && i + 1 < text.length && text[i + 1] == '\n') i++
                    finishRecord(); line++; startLine = line
                }
                ch == ',' -> finishField()
                ch == '"' -> {
                    // A quote may only open a field, so a"b and "a""b" after a close both fail.
                    if (field.isNotEmpty() || fieldFinished) throw IllegalArgumentException("Line $line: unexpected quote.")
                    inQuotes = true
                }
                else -> {
                    // Text after a closing quote, as in "ab"c, is rejected instead of being
                    // joined.
                    if (fieldFinished) throw IllegalArgumentException("Line $line: data after closing quote.")
                    field.append(ch)
                }
            }
            i++
        }
        // Reports the line where the record with the open quote began, not where the input ended.
        if (inQuotes) throw IllegalArgumentException("Line $startLine: unclosed quoted field.")
        // Flushes the last record when the text has no final newline. A trailing comma, as in
        // "a,", leaves row non-empty, so an empty last cell is kept.
        if (field.isNotEmpty() || row.isNotEmpty() || fieldFinished) finishRecord()
        return records
    }
}
