/*
 * Flat row describing one stock transfer between two branches, with its status, dispatch and
 * receive times, item line count and summed quantity.
 */
package com.evvetro.pos.data.local.dao

data class StockTransferRegisterRow(
    val id: String,
    val transferNumber: String,
    val sourceBranchId: String,
    val sourceBranchName: String,
    val destinationBranchId: String,
    val destinationBranchName: String,
    val status: String,
    val note: String?,
    val dispatchedAt: Long,
    val receivedAt: Long?,
    val itemLines: Int,
    val totalQuantity: Double
)
