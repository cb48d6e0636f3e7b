/*
 * Keeps the customer screen's view, selection, paging, search and filter as MutableState holders
 * that callers read and write through .value.
 */
package com.evvetro.pos.ui.customers

import androidx.compose.runtime.mutableStateOf

internal class CustomerRuntimeState {
    val view = mutableStateOf(CustomerView.LIST)
    val selectedCustomerId = mutableStateOf<String?>(null)
    val customerPage = mutableStateOf(0)
    val query = mutableStateOf("")
    val customerFilter = mutableStateOf(CustomerListFilter.ALL)
}
