/*
 * Draws one filter choice of a lazy list as a button whose style shows whether it is the current
 * selection. Clicking any button writes its filter into the shared customerFilter state. The state
 * change then recomposes every button, so exactly the matching one turns filled.
 */
package com.evvetro.pos.ui.customers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

internal class CustomerFilterItemContent(
    private val items: List<CustomerListFilter>,
    private val customerFilter: MutableState<CustomerListFilter>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val filter = items[index]
        // Uses equality on CustomerListFilter. Clicking the already selected filter writes the
        // same value again.
        if (customerFilter.value == filter) {
            Button(
                onClick = { customerFilter.value = filter },
                shape = RoundedCornerShape(14.dp),
                content = {
                    Text(filterLabel(filter))
                },
            )
        } else {
            OutlinedButton(
                onClick = { customerFilter.value = filter },
                shape = RoundedCornerShape(14.dp),
                content = {
                    Text(filterLabel(filter))
                },
            )
        }
    }
}
