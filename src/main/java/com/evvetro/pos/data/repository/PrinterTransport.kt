/*
 * Normalizes a transport value case-insensitively: "usb" gives USB, while null or any other text
 * gives BLUETOOTH.
 */
package com.evvetro.pos.data.repository

import java.util.Locale

object PrinterTransport {
    const val BLUETOOTH = "BLUETOOTH"
    const val USB = "USB"

    fun normalize(value: String?): String =
        when (value?.uppercase(Locale.ROOT)) {
            USB -> USB
            else -> BLUETOOTH
        }
}
