/*
 * Names three sales view values, declared in order: PRODUCTS, CART, COMPLETE.
 */
package com.evvetro.pos.ui.sales

enum class SalesView {
    PRODUCTS, CART, COMPLETE
}
