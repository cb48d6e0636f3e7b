package com.evvetro.pos.data.repository

/**
 * Case-insensitive display name order; names differing only in case compare equal.
 */
internal class UsbPrinterDisplayNameComparator : Comparator<UsbPrinterDevice> {

    override fun compare(left: UsbPrinterDevice, right: UsbPrinterDevice): Int =
        compareValues(left.displayName.lowercase(), right.displayName.lowercase())
}
