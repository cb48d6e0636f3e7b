/*
 * Holds a fixed set of composable lambdas, each of which draws one hard-coded English Text label.
 * Every value is built once when the object initialises and captures no state, so callers can
 * reuse the same lambda instance on every recomposition instead of allocating a new one. The
 * RowScope receiver lets each lambda fill any slot typed as RowScope content, such as the content
 * of a Material 3 Button.
 */
package com.evvetro.pos.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$ThermalPrinterSettingsKt` {
    /**
     * Stored as a val, so each reference returns the same lambda object; changing the text here
     * changes it everywhere this label is passed.
     */
    internal val pairedLabel: @Composable RowScope.() -> Unit =
        @Composable fun RowScope.() {
            Text(
                text = "Paired",
            )
        }

    /**
     * Renders the same text as selectedUsbLabel but is a separate instance, so the Bluetooth and
     * USB labels can be changed independently.
     */
    internal val selectedBluetoothLabel: @Composable RowScope.() -> Unit =
        @Composable fun RowScope.() {
            Text(
                text = "Selected",
            )
        }

    internal val selectedUsbLabel: @Composable RowScope.() -> Unit =
        @Composable fun RowScope.() {
            Text(
                text = "Selected",
            )
        }

    internal val allowLabel: @Composable RowScope.() -> Unit =
        @Composable fun RowScope.() {
            Text(
                text = "Allow",
            )
        }

    internal val openBluetoothSettingsLabel: @Composable RowScope.() -> Unit =
        @Composable fun RowScope.() {
            Text(
                text = "Open Bluetooth settings",
            )
        }

    internal val allowBluetoothAccessLabel: @Composable RowScope.() -> Unit =
        @Composable fun RowScope.() {
            Text(
                text = "Allow Bluetooth access",
            )
        }

    internal val detectUsbPrintersLabel: @Composable RowScope.() -> Unit =
        @Composable fun RowScope.() {
            Text(
                text = "Detect USB printers",
            )
        }

    internal val removeLabel: @Composable RowScope.() -> Unit =
        @Composable fun RowScope.() {
            Text(
                text = "Remove",
            )
        }

    internal val useLabel: @Composable RowScope.() -> Unit =
        @Composable fun RowScope.() {
            Text(
                text = "Use",
            )
        }

    internal val pairLabel: @Composable RowScope.() -> Unit =
        @Composable fun RowScope.() {
            Text(
                text = "Pair",
            )
        }

    internal val minusLabel: @Composable RowScope.() -> Unit =
        @Composable fun RowScope.() {
            // Uses the Unicode minus sign rather than an ASCII hyphen, so it pairs visually with
            // plusLabel below.
            Text(
                text = "\u2212",
            )
        }

    internal val plusLabel: @Composable RowScope.() -> Unit =
        @Composable fun RowScope.() {
            Text(
                text = "+",
            )
        }

    internal val savePrinterLabel: @Composable RowScope.() -> Unit =
        @Composable fun RowScope.() {
            Text(
                text = "Save printer",
            )
        }
}
