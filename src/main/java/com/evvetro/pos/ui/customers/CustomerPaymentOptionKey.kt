/*
 * Derives each list key by passing the option string at index to key.
 */
package com.evvetro.pos.ui.customers

internal fun customerPaymentOptionKey(
    key: (item: String) -> Any,
    items: List<String>
): (Int) -> Any = { index -> key.invoke(items.get(index)) }
