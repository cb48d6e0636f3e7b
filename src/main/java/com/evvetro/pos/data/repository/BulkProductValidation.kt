/*
 * Holds the result of checking bulk product rows; every field defaults to zero or empty.
 */
package com.evvetro.pos.data.repository

data class BulkProductValidation(
    val totalRows: Int = 0,
    val validProducts: List<ProductForm> = emptyList(),
    val previews: List<BulkProductPreview> = emptyList(),
    val errors: List<String> = emptyList(),
    val warnings: List<String> = emptyList()
) {
    /**
     * True only if there are rows, there are no errors, and each row gave a valid product. For
     * example, 5 rows with 4 valid products blocks the import. Warnings never block it.
     */
    val canImport: Boolean
        get() = totalRows > 0 && errors.isEmpty() && validProducts.size == totalRows
}
