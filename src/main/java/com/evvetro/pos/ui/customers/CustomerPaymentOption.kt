/*
 * Builds an index-based lazy-list item body that shows one payment option, marks it selected by
 * comparing against method, and writes a chosen id back into method.
 */
package com.evvetro.pos.ui.customers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Reading method.value here makes the item recompose when the selection changes; the remembered
 * callback is created once per item and keeps the first captured state.
 */
internal fun customerPaymentOption(
    items: List<String>,
    method: MutableState<String>
): @Composable (LazyItemScope.(Int) -> Unit) = { index ->
    val id = items.get(index)
    MiniPaymentButton(
        label = paymentLabel(id),
        id = id,
        selectedMethod = method.value,
        onMethodChange = remember { { value: String -> method.value = value } }
    )
}
