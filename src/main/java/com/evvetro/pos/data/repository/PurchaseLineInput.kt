package com.evvetro.pos.data.repository

/**
 * One receive line. [quantityText] / [unitCostText] are the entered texts for [receiveUnit].
 */
data class PurchaseLineInput(
    val productId: String,
    val quantityText: String,
    val unitCostText: String,
    val receiveUnit: String = "piece",
    val lotNumber: String = "",
    val manufacturedDateText: String = "",
    val expiryDateText: String = "",
)
