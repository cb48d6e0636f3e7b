package com.evvetro.pos.ui.inventory

import android.content.Context
import android.widget.Toast

import com.evvetro.pos.data.local.entity.ProductEntity

// Warns when a scanned barcode already belongs to a different product; lookup failures count as "not found".
internal suspend fun handleScannedBarcode(
    initialProduct: ProductEntity?,
    state: ProductEditorState,
    value: String,
    context: Context,
    onBarcodeLookup: suspend (String) -> ProductEntity?
) {
    val existing = runCatching { onBarcodeLookup(value) }.getOrNull()
    // A match on the product being edited is not a conflict; with no initial product, any match is
    // one.
    if (existing != null && existing.id != initialProduct?.id) {
        state.localError = "Barcode $value is already assigned to ${existing.name}."
        Toast.makeText(context, "Barcode already in use", Toast.LENGTH_LONG).show()
    } else {
        Toast.makeText(context, "Barcode captured", Toast.LENGTH_SHORT).show()
    }
}
