/*
 * Makes a setter callback that writes each received string into method.
 */
package com.evvetro.pos.ui.customers

import androidx.compose.runtime.MutableState

private fun customerMethodSetter(method: MutableState<String>): (String) -> Unit = { it ->
    method.value = it
}
