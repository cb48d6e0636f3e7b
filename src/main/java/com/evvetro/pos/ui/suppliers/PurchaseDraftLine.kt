package com.evvetro.pos.ui.suppliers

import com.evvetro.pos.data.local.entity.ProductEntity
import com.evvetro.pos.util.Money

/**
 * All fields keep the raw entered text. Unit cost starts from the product's stored cost price.
 */
internal data class PurchaseDraftLine(
    val product: ProductEntity,
    val quantity: String = "1",
    val unitCost: String = Money.formatMinorPlain(product.costPriceMinor),
    /** Receiving unit name; defaults to "piece". */
    val receiveUnit: String = "piece",
    val lotNumber: String = "",
    val manufacturedDate: String = "",
    val expiryDate: String = "",
)
