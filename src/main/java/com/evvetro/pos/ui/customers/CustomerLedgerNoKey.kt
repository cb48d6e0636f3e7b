/*
 * Returns a function that yields null for any argument it receives.
 */
package com.evvetro.pos.ui.customers

internal fun customerLedgerNoKey(): (Any?) -> Any? = { null }
