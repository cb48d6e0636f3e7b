/*
 * Holds the raw state of a product entry form as one immutable value. Prices, stock counts and
 * pack or box quantities stay as text, so nothing here parses or checks them. Being a data class,
 * copy() can produce a new form with one field changed.
 */
package com.evvetro.pos.data.repository

/**
 * Every property has a default, so ProductForm() gives a blank form that already tracks stock. It
 * starts with unit pcs, opening stock 0, pack and box quantity 1, packs per box 0, pricing modes
 * manual or multiply, and rule values 0.
 */
data class ProductForm(
    val name: String = "",
    val sku: String = "",
    val barcode: String = "",
    val categoryName: String = "",
    val unitName: String = "pcs",
    val costPrice: String = "",
    val zeroCostConfirmed: Boolean = false,
    val retailPrice: String = "",
    val wholesalePrice: String = "",
    val wholesaleEnabled: Boolean = false,
    val trackStock: Boolean = true,
    val openingStock: String = "0",
    val lowStockThreshold: String = "",
    val openingLotNumber: String = "",
    val openingExpiryDate: String = "",

    val packQuantity: String = "1",
    val packPrice: String = "",
    val packWholesalePrice: String = "",
    val packsPerBox: String = "0",
    val boxQuantity: String = "1",
    val boxPrice: String = "",
    val boxWholesalePrice: String = "",
    val defaultSaleUnit: String = "piece",
    val pieceWholesaleMode: String = "manual",
    val pieceWholesaleRuleValue: String = "0",
    val packRetailMode: String = "multiply",
    val packRetailRuleValue: String = "0",
    val packWholesaleMode: String = "multiply",
    val packWholesaleRuleValue: String = "0",
    val boxRetailMode: String = "multiply",
    val boxRetailRuleValue: String = "0",
    val boxWholesaleMode: String = "multiply",
    val boxWholesaleRuleValue: String = "0",
    val nativePackPricing: Boolean = false,
    val nativePieceRetailPrice: String = "",
    val nativePieceWholesalePrice: String = "",

    val approvalUsername: String = "",
    val approvalCredential: String = "",
    val approvalReason: String = ""
)
