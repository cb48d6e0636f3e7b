/*
 * The screens the history feature can switch between.
 */
package com.evvetro.pos.ui.history

enum class HistoryView { LIST, DETAIL, RECEIPT, RETURN_RECEIPT, RETURN_ITEMS }
