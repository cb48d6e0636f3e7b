package com.evvetro.pos.data.repository

internal class UsbPrinterThenByDeviceNameComparator(
    private val primary: Comparator<UsbPrinterDevice>,
) : Comparator<UsbPrinterDevice> {

    override fun compare(left: UsbPrinterDevice, right: UsbPrinterDevice): Int {
        val primaryOrder = primary.compare(left, right)
        if (primaryOrder != 0) return primaryOrder
        // Ties are broken by deviceName compared case-sensitively, giving equal display names a
        // fixed order.
        return compareValues(left.deviceName, right.deviceName)
    }
}
