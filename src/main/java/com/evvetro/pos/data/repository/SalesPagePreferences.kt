/*
 * Holds one user's sales-page settings with defaults, and its companion keeps the allowed column,
 * action and payment values. resolvedViewMode turns the stored mode into TILES, TABLE, or the
 * business default when SalesProductViewModes.supported contains it. actionVisible checks the
 * actions list.
 */
package com.evvetro.pos.data.repository

data class SalesPagePreferences(
    val productsViewMode: String                = SalesPageViewModes.FOLLOW_BUSINESS,
    val productTableColumns: List<String>       = defaultProductTableColumns,
    val cartColumns: List<String>               = defaultCartColumns,
    val defaultPaymentMethod: String            = "CASH",
    val discountEnabled: Boolean                = true,
    val keepPaymentMethod: Boolean               = false,
    val keepCustomer: Boolean                   = false,
    val wholesaleEnabled: Boolean               = true,
    val packEnabled: Boolean                    = true,
    val boxEnabled: Boolean                     = true,
    val actions: List<String>                   = defaultActions
) {
    // An explicit page mode wins; otherwise use the business default if supported, else tiles.
    fun resolvedViewMode(businessDefault: String): String = when (productsViewMode) {
        SalesPageViewModes.TABLE -> SalesPageViewModes.TABLE
        SalesPageViewModes.TILES -> SalesPageViewModes.TILES
        else -> businessDefault.takeIf { it in SalesProductViewModes.supported } ?: SalesPageViewModes.TILES
    }

    /**
     * Exact, case-sensitive lookup, so an empty actions list hides every action.
     */
    fun actionVisible(action: String) = actions.contains(action)

    companion object {
        val defaultProductTableColumns = listOf("product", "barcode", "sku", "price", "stock")
        // Each allowed set is built from its default list, so the defaults always pass those sets.
        val allowedProductTableColumns = defaultProductTableColumns.toSet()

        val defaultCartColumns = listOf("product", "quantity", "unit_price", "subtotal", "remove")
        val allowedCartColumns = defaultCartColumns.toSet()

        val defaultActions = listOf("hold", "resume", "clear", "reprint", "whatsapp", "sms")
        val allowedActions = defaultActions.toSet()

        // Contains CASH, the defaultPaymentMethod default.
        val allowedDefaultPayments = setOf("CASH", "MOMO", "CARD", "BANK_TRANSFER", "CREDIT")
    }
}
