/*
 * Fallback content type that ignores its argument and always returns null.
 */
package com.evvetro.pos.ui.suppliers

private object SupplierTabletDefaultContentType : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
