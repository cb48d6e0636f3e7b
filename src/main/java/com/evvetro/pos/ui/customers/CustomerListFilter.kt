/*
 * Customer list filter choices, each carrying the text shown for it.
 */
package com.evvetro.pos.ui.customers

internal enum class CustomerListFilter(val label: String) {
    ALL("All"), ACTIVE("Active"), OWING("Owing"), CLEAR("Clear"), INACTIVE("Inactive")
}
