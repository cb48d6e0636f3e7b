/*
 * Screens the supplier area can show; the runtime state starts at LIST.
 */
package com.evvetro.pos.ui.suppliers

internal enum class SupplierView { LIST, ADD, DETAIL, EDIT, PURCHASE }
