/*
 * Describes a USB device found for printing, with a hexadecimal vendor and product label.
 */
package com.evvetro.pos.data.repository

data class UsbPrinterDevice(
    val deviceName: String,
    val displayName: String,
    val vendorId: Int,
    val productId: Int,
    val hasPermission: Boolean,
    val isPrinterInterface: Boolean,
    val interfaceClass: Int,
) {
    /**
     * Each id becomes uppercase hex padded to at least four digits, so vendorId 1208 reads "04B8";
     * padding never truncates longer values.
     */
    val vidPid: String
        get() = "VID ${vendorId.toString(16).uppercase().padStart(4, '0')} • PID ${productId.toString(16).uppercase().padStart(4, '0')}"
}
