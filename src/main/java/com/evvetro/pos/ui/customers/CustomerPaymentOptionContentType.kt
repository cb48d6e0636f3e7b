/*
 * Maps an index to the content type of that payment option string.
 */
package com.evvetro.pos.ui.customers

internal fun customerPaymentOptionContentType(
    contentType: (item: String) -> Any?,
    items: List<String>
): (Int) -> Any? = { index -> contentType.invoke(items.get(index)) }
