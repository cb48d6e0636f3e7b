package com.evvetro.pos.ui.app

/**
 * Always returns null, whatever value it is given.
 */
private object ShellMenuNullItemLambda : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
