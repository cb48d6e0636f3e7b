package com.evvetro.pos.data.repository

import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface

/**
 * Keeps the interface together with its endpoint; visible only within this file.
 */
private data class UsbBulkOutTarget(
    val usbInterface: UsbInterface,
    val endpoint: UsbEndpoint,
)
