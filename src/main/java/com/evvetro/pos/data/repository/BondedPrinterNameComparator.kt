package com.evvetro.pos.data.repository

/**
 * Case-insensitive name order, so names that differ only in case compare as equal.
 */
internal class BondedPrinterNameComparator : Comparator<BluetoothPrinterDevice> {
    override fun compare(left: BluetoothPrinterDevice, right: BluetoothPrinterDevice): Int =
        compareValues(left.name.lowercase(), right.name.lowercase())
}
