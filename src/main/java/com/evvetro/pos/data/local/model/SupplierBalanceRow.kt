/*
 * Pairs a supplier entity with its balance, held as a Long in minor currency units.
 */
package com.evvetro.pos.data.local.model

import com.evvetro.pos.data.local.entity.SupplierEntity

data class SupplierBalanceRow(
    val supplier: SupplierEntity,
    val balanceMinor: Long,
)
