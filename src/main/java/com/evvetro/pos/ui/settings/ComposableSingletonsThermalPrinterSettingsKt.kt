package com.evvetro.pos.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Each label is kept in one shared instance, so the same lambda object is passed on every
 * recomposition rather than a new one being allocated each time.
 */
internal object `ComposableSingletons$ThermalPrinterSettingsKt` {
    /**
     * The integer key identifies this lambda's group and differs from every other key in this
     * object. False marks it untracked, which holds because the text never changes.
     */
    internal val `lambda$1004299839`: @Composable RowScope.() -> Unit = composableLambdaInstance(
        1004299839,
        false,
        @Composable fun RowScope.() {
            Text(
                text = "Paired",
            )
        }
    ) as @Composable RowScope.() -> Unit

    internal val `lambda$-1162099689`: @Composable RowScope.() -> Unit = composableLambdaInstance(
        -1162099689,
        false,
        @Composable fun RowScope.() {
            Text(
                text = "Selected",
            )
        }
    ) as @Composable RowScope.() -> Unit

    /**
     * Same label as the lambda above, but it is a separate instance with its own key, so the two
     * uses remain distinct groups.
     */
    internal val `lambda$-1719492945`: @Composable RowScope.() -> Unit = composableLambdaInstance(
        -1719492945,
        false,
        @Composable fun RowScope.() {
            Text(
                text = "Selected",
            )
        }
    ) as @Composable RowScope.() -> Unit

    internal val `lambda$581756922`: @Composable RowScope.() -> Unit = composableLambdaInstance(
        581756922,
        false,
        @Composable fun RowScope.() {
            Text(
                text = "Allow",
            )
        }
    ) as @Composable RowScope.() -> Unit

    internal val `lambda$-1235933002`: @Composable RowScope.() -> Unit = composableLambdaInstance(
        -1235933002,
        false,
        @Composable fun RowScope.() {
            Text(
                text = "Open Bluetooth settings",
            )
        }
    ) as @Composable RowScope.() -> Unit

    internal val `lambda$-1153277974`: @Composable RowScope.() -> Unit = composableLambdaInstance(
        -1153277974,
        false,
        @Composable fun RowScope.() {
            Text(
                text = "Allow Bluetooth access",
            )
        }
    ) as @Composable RowScope.() -> Unit

    internal val `lambda$-1681720975`: @Composable RowScope.() -> Unit = composableLambdaInstance(
        -1681720975,
        false,
        @Composable fun RowScope.() {
            Text(
                text = "Detect USB printers",
            )
        }
    ) as @Composable RowScope.() -> Unit

    internal val `lambda$267759515`: @Composable RowScope.() -> Unit = composableLambdaInstance(
        267759515,
        false,
        @Composable fun RowScope.() {
            Text(
                text = "Remove",
            )
        }
    ) as @Composable RowScope.() -> Unit

    internal val `lambda$1297792876`: @Composable RowScope.() -> Unit = composableLambdaInstance(
        1297792876,
        false,
        @Composable fun RowScope.() {
            Text(
                text = "Use",
            )
        }
    ) as @Composable RowScope.() -> Unit

    internal val `lambda$-895290644`: @Composable RowScope.() -> Unit = composableLambdaInstance(
        -895290644,
        false,
        @Composable fun RowScope.() {
            Text(
                text = "Pair",
            )
        }
    ) as @Composable RowScope.() -> Unit

    internal val `lambda$-1497336511`: @Composable RowScope.() -> Unit = composableLambdaInstance(
        -1497336511,
        false,
        @Composable fun RowScope.() {
            // U+2212 is the Unicode minus sign, not an ASCII hyphen. It pairs with the "+" label
            // below.
            Text(
                text = "\u2212",
            )
        }
    ) as @Composable RowScope.() -> Unit

    internal val `lambda$194815544`: @Composable RowScope.() -> Unit = composableLambdaInstance(
        194815544,
        false,
        @Composable fun RowScope.() {
            Text(
                text = "+",
            )
        }
    ) as @Composable RowScope.() -> Unit

    internal val `lambda$-1470547501`: @Composable RowScope.() -> Unit = composableLambdaInstance(
        -1470547501,
        false,
        @Composable fun RowScope.() {
            Text(
                text = "Save printer",
            )
        }
    ) as @Composable RowScope.() -> Unit
}
