/*
 * Carries one batch id with a quantity and update time.
 */
package com.evvetro.pos.data.local.dao

data class BatchQuantityChange(val batchId: String, val quantity: Double, val updatedAt: Long)
