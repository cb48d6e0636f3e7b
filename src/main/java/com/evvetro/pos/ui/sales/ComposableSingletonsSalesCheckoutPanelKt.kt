/*
 * Holds fixed composable lambdas, one shared instance each, for the checkout panel's buttons and
 * text fields. The RowScope values lay out an 18 dp icon, a spacer and a text in that order, which
 * fits a Row-scoped content slot such as a button's. The plain values fill a text field's label,
 * prefix or suffix slot. Each value is a val, so callers pass the same lambda every time.
 */
package com.evvetro.pos.ui.sales

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.evvetro.pos.R
import com.evvetro.pos.util.Money

// Shared, state-free button contents and text-field labels used by the sales checkout panel.
internal object `ComposableSingletons$SalesCheckoutPanelKt` {

    /**
     * The icon's content description is null, so accessibility services announce only the text
     * beside it. The 6 dp gap matches checkoutLabel, removeCustomerLabel and newCustomerLabel.
     */
    internal val hideDetailsLabel: @Composable RowScope.() -> Unit = { Icon(painterResource(R.drawable.ic_pos_collapse), null, Modifier.size(18.dp)); Spacer(Modifier.width(6.dp)); Text("Hide details") }

    internal val checkoutLabel: @Composable RowScope.() -> Unit = { Icon(painterResource(R.drawable.ic_pos_receipt), null, Modifier.size(18.dp)); Spacer(Modifier.width(6.dp)); Text("Checkout") }

    /**
     * The prefix text is read from Money.inputPrefix() each time the lambda composes, not once
     * when the object loads. amountPrefix and amountPaidNowPrefix work the same way.
     */
    internal val discountAmountPrefix: @Composable () -> Unit = { Text(Money.inputPrefix()) }

    internal val percentSuffix: @Composable () -> Unit = { Text("%") }

    internal val reasonLabel: @Composable () -> Unit = { Text("Reason") }

    internal val managerUsernameLabel: @Composable () -> Unit = { Text("Manager/Admin username") }

    internal val managerPinLabel: @Composable () -> Unit = { Text("Manager/Admin PIN or password") }

    internal val paymentReferenceLabel: @Composable () -> Unit = { Text("Payment reference (optional)") }

    internal val cashReceivedLabel: @Composable () -> Unit = { Text("Cash received") }

    internal val momoReferenceLabel: @Composable () -> Unit = { Text("MoMo reference (optional)") }

    internal val cardReferenceLabel: @Composable () -> Unit = { Text("Card reference (optional)") }

    internal val bankTransferReferenceLabel: @Composable () -> Unit = { Text("Bank transfer reference (optional)") }

    internal val amountPrefix: @Composable () -> Unit = { Text(Money.inputPrefix()) }

    internal val amountPaidNowLabel: @Composable () -> Unit = { Text("Amount paid now (optional)") }

    internal val amountPaidNowPrefix: @Composable () -> Unit = { Text(Money.inputPrefix()) }

    internal val removeCustomerLabel: @Composable RowScope.() -> Unit = { Icon(painterResource(R.drawable.ic_pos_delete), null, Modifier.size(18.dp)); Spacer(Modifier.width(6.dp)); Text("Remove customer") }

    internal val newCustomerLabel: @Composable RowScope.() -> Unit = { Icon(painterResource(R.drawable.ic_pos_customers), null, Modifier.size(18.dp)); Spacer(Modifier.width(6.dp)); Text("New customer") }

    /**
     * This value and customerLabel use a 5 dp gap instead of 6 dp, so their icon sits slightly
     * closer to the text.
     */
    internal val removeLabel: @Composable RowScope.() -> Unit = { Icon(painterResource(R.drawable.ic_pos_delete), null, Modifier.size(18.dp)); Spacer(Modifier.width(5.dp)); Text("Remove") }

    internal val customerLabel: @Composable RowScope.() -> Unit = { Icon(painterResource(R.drawable.ic_pos_customers), null, Modifier.size(18.dp)); Spacer(Modifier.width(5.dp)); Text("Customer") }
}
