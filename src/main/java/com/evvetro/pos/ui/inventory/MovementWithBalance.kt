/*
 * Pairs an inventory movement with the balance value following it.
 */
package com.evvetro.pos.ui.inventory

import com.evvetro.pos.data.local.entity.InventoryMovementEntity

internal data class MovementWithBalance(
    val movement: InventoryMovementEntity,
    val balanceAfter: Double
)
