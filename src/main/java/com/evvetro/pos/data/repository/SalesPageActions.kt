/*
 * String keys for sales-page actions, identical to the entries of
 * SalesPagePreferences.defaultActions.
 */
package com.evvetro.pos.data.repository

object SalesPageActions {
    const val HOLD      = "hold"
    const val RESUME    = "resume"
    const val CLEAR     = "clear"
    const val REPRINT   = "reprint"
    const val WHATSAPP  = "whatsapp"
    const val SMS       = "sms"
}
