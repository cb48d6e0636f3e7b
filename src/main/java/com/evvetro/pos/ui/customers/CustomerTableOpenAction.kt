/*
 * Click handler bound to one customer row. Calling it passes that row's customer id to onOpen.
 */
package com.evvetro.pos.ui.customers

import com.evvetro.pos.data.local.model.CustomerBalanceRow

internal class CustomerTableOpenAction(
    private val onOpen: (String) -> Unit,
    private val row: CustomerBalanceRow,
) : () -> Unit {
    override fun invoke() {
        onOpen(row.customer.id)
    }
}
