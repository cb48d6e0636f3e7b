/*
 * Content type function giving null for every item, whatever it is passed.
 */
package com.evvetro.pos.ui.inventory

internal object NullContentType : Function1<Any?, Void?> {
    override fun invoke(it: Any?): Void? {
        return null
    }
}
