/*
 * Builds ESC/POS bytes for the sample two-line sale and checks them as raw bytes and as ASCII
 * text. One test checks the control sequences that start, style and end the receipt. The other
 * checks that the item names and the total appear in the printed text.
 */
package com.evvetro.pos.util

import com.evvetro.pos.data.repository.ReceiptPreferences
import com.evvetro.pos.data.repository.ThermalPrinterPreferences
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EscPosReceiptBuilderTest {

    /**
     * The default receipt preferences apply, with feedLines set to 3. That value reappears as the
     * line-feed count in the receipt's last seven bytes.
     */
    private fun twoLineSaleBytes(): ByteArray = EscPosReceiptBuilder.buildReceipt(
        RuntimeEnvironment.getApplication(),
        SampleReceipts.twoLineSale(),
        ReceiptPreferences(),
        ThermalPrinterPreferences(printerAddress = "00:11:22:33:44:55", feedLines = 3),
    )

    @Test
    fun twoLineSaleStartsWithInitSetsStylesAndEndsWithFeedAndPartialCut() {
        val bytes = twoLineSaleBytes()
        val text = String(bytes, Charsets.US_ASCII)

        assertArrayEquals(byteArrayOf(0x1B, 0x40), bytes.copyOfRange(0, 2))
        // Business name: centred, bold, double size; then back to normal and left-aligned.
        assertTrue(text.contains("\u001Ba\u0001\u001BE\u0001\u001D!\u0011"))
        assertTrue(text.contains("\u001D!\u0000\u001BE\u0000"))
        assertTrue(text.contains("\u001Ba\u0000" + "-".repeat(EscPosPrinterContract.CHARS_58) + "\n"))
        // Per the test name, the last seven bytes are the feed command with count 3 followed by
        // the partial cut.
        assertArrayEquals(byteArrayOf(0x1B, 0x64, 3, 0x1D, 0x56, 0x42, 0x00), bytes.copyOfRange(bytes.size - 7, bytes.size))
    }

    @Test
    fun twoLineSalePrintsItemsAndTotals() {
        val text = String(twoLineSaleBytes(), Charsets.US_ASCII)

        assertTrue(text, text.contains("Rice 5kg") && text.contains("Sugar"))
        // 35.00 is the sale's totalMinor of 3_500 shown in major units.
        assertTrue(text, text.contains("35.00"))
    }
}
