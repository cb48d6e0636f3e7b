/*
 * Thermal printer settings with defaults, plus derived values for the active printer name and
 * whether the chosen connection type has enough detail.
 */
package com.evvetro.pos.data.repository

data class ThermalPrinterPreferences(
    val connectionType: String = "BLUETOOTH",
    val printerName: String? = null,
    val printerAddress: String? = null,
    val usbPrinterName: String? = null,
    val usbDeviceName: String? = null,
    val usbVendorId: Int? = null,
    val usbProductId: Int? = null,
    val paperWidthMm: Int = 58,
    val autoPrint: Boolean = false,
    val copies: Int = 1,
    val autoCut: Boolean = true,
    val cutMode: String = "partial",
    val feedLines: Int = 5,
    val escpos80mmDotWidth: Int = 576,
    val logoUri: String? = null,
    val printLogo: Boolean = true
) {
    /**
     * Any connectionType other than exactly "USB" falls back to printerName.
     */
    val selectedPrinterName: String?
        get() = if (connectionType == "USB") usbPrinterName else printerName

    /**
     * USB needs a non-blank device name or both vendor and product ids; other types need a
     * non-blank printerAddress, so defaults are unconfigured.
     */
    val isConfigured: Boolean
        get() =
        if (connectionType == "USB") !usbDeviceName.isNullOrBlank() || (usbVendorId != null && usbProductId != null)
        else !printerAddress.isNullOrBlank()
}
