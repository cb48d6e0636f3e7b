/*
 * Holds one Bluetooth printer's name, address and whether it is bonded.
 */
package com.evvetro.pos.data.repository

data class BluetoothPrinterDevice(
    val name: String,
    val address: String,
    val isBonded: Boolean
)
