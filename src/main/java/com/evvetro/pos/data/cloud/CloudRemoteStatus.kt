/*
 * Holds the server's sync cursor, server time and record count, with optional branch id and name
 * defaulting to empty.
 */
package com.evvetro.pos.data.cloud

data class CloudRemoteStatus(
    val serverCursor: Long,
    val serverTime: String,
    val recordCount: Int,
    val branchId: String = "",
    val branchName: String = ""
)
