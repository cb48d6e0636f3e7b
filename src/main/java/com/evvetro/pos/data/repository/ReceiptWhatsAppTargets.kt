/*
 * Names the accepted WhatsApp receipt target values and gathers them into one set for membership
 * checks.
 */
package com.evvetro.pos.data.repository

object ReceiptWhatsAppTargets {
    const val AUTO = "auto"
    const val PERSONAL = "personal"
    const val BUSINESS = "business"

    val supported = setOf(AUTO, PERSONAL, BUSINESS)
}
