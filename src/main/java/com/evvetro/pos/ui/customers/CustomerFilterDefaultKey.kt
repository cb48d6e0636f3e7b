/*
 * Key function that returns null for every item it is given.
 */
package com.evvetro.pos.ui.customers

internal object CustomerFilterDefaultKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
