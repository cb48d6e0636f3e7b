/*
 * Credit screen tabs, each pairing a display label with a drawable resource icon.
 */
package com.evvetro.pos.ui.credit

import com.evvetro.pos.R

enum class CreditTab(val label: String, val iconRes: Int) {
    ACCOUNTS("Accounts", R.drawable.ic_pos_payments),
    HISTORY("History", R.drawable.ic_pos_history),
    REPORT("Report", R.drawable.ic_pos_reports),
}
