/*
 * Immutable value pairing batch and product ids with title and detail strings.
 */
package com.evvetro.pos.data.repository

data class BatchSearchHit(
    val batchId: String,
    val productId: String,
    val title: String,
    val detail: String,
)
