/*
 * Lists the four customer views: list, add, detail and edit.
 */
package com.evvetro.pos.ui.customers

internal enum class CustomerView { LIST, ADD, DETAIL, EDIT }
