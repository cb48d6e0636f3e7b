/*
 * One stock transfer line: a product id and a Double quantity, so fractional amounts fit.
 */
package com.evvetro.pos.data.repository

data class StockTransferLineRequest(
    val productId: String,
    val quantity: Double
)
