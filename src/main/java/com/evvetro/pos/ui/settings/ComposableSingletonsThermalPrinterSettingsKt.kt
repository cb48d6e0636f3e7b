package com.evvetro.pos.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each label is kept in one shared instance, so the same lambda object is passed on every
 * recomposition rather than a new one being allocated each time.
 */
internal object `ComposableSingletons$ThermalPrinterSettingsKt` {
    internal val `lambda$1004299839`: @Composable RowScope.() -> Unit =
        @Composable fun RowScope.() {
            Text(
                text = "Paired",
            )
        }

    internal val `lambda$-1162099689`: @Composable RowScope.() -> Unit =
        @Composable fun RowScope.() {
            Text(
                text = "Selected",
            )
        }

    /**
     * Same label as the lambda above, but it is a separate instance with its own key, so the two
     * uses remain distinct groups.
     */
    internal val `lambda$-1719492945`: @Composable RowScope.() -> Unit =
        @Composable fun RowScope.() {
            Text(
                text = "Selected",
            )
        }

    internal val `lambda$581756922`: @Composable RowScope.() -> Unit =
        @Composable fun RowScope.() {
            Text(
                text = "Allow",
            )
        }

    internal val `lambda$-1235933002`: @Composable RowScope.() -> Unit =
        @Composable fun RowScope.() {
            Text(
                text = "Open Bluetooth settings",
            )
        }

    internal val `lambda$-1153277974`: @Composable RowScope.() -> Unit =
        @Composable fun RowScope.() {
            Text(
                text = "Allow Bluetooth access",
            )
        }

    internal val `lambda$-1681720975`: @Composable RowScope.() -> Unit =
        @Composable fun RowScope.() {
            Text(
                text = "Detect USB printers",
            )
        }

    internal val `lambda$267759515`: @Composable RowScope.() -> Unit =
        @Composable fun RowScope.() {
            Text(
                text = "Remove",
            )
        }

    internal val `lambda$1297792876`: @Composable RowScope.() -> Unit =
        @Composable fun RowScope.() {
            Text(
                text = "Use",
            )
        }

    internal val `lambda$-895290644`: @Composable RowScope.() -> Unit =
        @Composable fun RowScope.() {
            Text(
                text = "Pair",
            )
        }

    internal val `lambda$-1497336511`: @Composable RowScope.() -> Unit =
        @Composable fun RowScope.() {
            // U+2212 is the Unicode minus sign, not an ASCII hyphen. It pairs with the "+" label
            // below.
            Text(
                text = "\u2212",
            )
        }

    internal val `lambda$194815544`: @Composable RowScope.() -> Unit =
        @Composable fun RowScope.() {
            Text(
                text = "+",
            )
        }

    internal val `lambda$-1470547501`: @Composable RowScope.() -> Unit =
        @Composable fun RowScope.() {
            Text(
                text = "Save printer",
            )
        }
}
