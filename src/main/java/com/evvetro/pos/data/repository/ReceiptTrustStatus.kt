package com.evvetro.pos.data.repository

/** Counts of total, anchored and pending receipt entries, plus whether a key is available. */
data class ReceiptTrustStatus(
    val total: Int,
    val anchored: Int,
    val pending: Int,
    val keyAvailable: Boolean,
)
