/*
 * Click handler that sets the shared customer filter state to the option this button was built
 * with.
 */
package com.evvetro.pos.ui.customers

import androidx.compose.runtime.MutableState

private class SelectFilterButtonAction(
    private val option: CustomerListFilter,
    private val customerFilter: MutableState<CustomerListFilter>,
) : () -> Unit {
    override fun invoke() {
        customerFilter.value = option
    }
}
