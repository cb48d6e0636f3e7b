/*
 * Holds reusable content lambdas for sales-screen slots: button labels, dialog titles, text-field
 * labels, placeholders and icons. Each one is a val on a singleton object, so the lambda is built
 * once and the same instance reaches every caller, and Compose sees an unchanged slot argument
 * between recompositions. The lambdas with a RowScope receiver fit Row-based content slots such as
 * Material 3 button content, where Icon, Spacer and Text sit side by side. The plain () -> Unit
 * ones fit single-element slots such as titles, labels and leading or trailing icons. None of them
 * keeps state or takes input.
 */
package com.evvetro.pos.ui.sales

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.evvetro.pos.R

// Stateless composable lambdas shared by SalesScreen.
@Suppress("ktlint:standard:function-naming")
object `ComposableSingletons$SalesScreenKt` {
    /**
     * Most labels here follow the same pattern: an icon, a 6dp spacer, then text.
     * contentDescription is null because the neighbouring Text already names the action, so
     * accessibility services treat the icon as decorative.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val reprintLabel: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_print),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text("Reprint")
    }

    /**
     * No tint argument is passed, so the icon takes Icon's default, the current content colour. It
     * therefore follows whatever content colour the hosting button supplies.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val whatsappLabel: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_whatsapp),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text("WhatsApp")
    }

    /**
     * Uses the same 18dp icon and 6dp gap as the reprint and WhatsApp labels, so these action
     * buttons look alike when they sit together.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val smsLabel: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_sms),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text("SMS")
    }

    /**
     * painterResource loads the drawable during composition, which is why it is called inside the
     * lambda rather than held as a field of the object.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val refreshLabel: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_refresh),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text("Refresh")
    }

    /**
     * This is a plain () -> Unit holding only Text, for a single-content slot such as a text field
     * label. It has no Row receiver, so it cannot be passed where a RowScope slot is expected.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val findProductLabel: @Composable () -> Unit = {
        Text("Find a product")
    }

    @Suppress("ktlint:standard:function-naming")
    internal val productSearchPlaceholder: @Composable () -> Unit = {
        Text("Name, SKU, barcode or category")
    }

    /**
     * The tint reads MaterialTheme.colorScheme.primary at composition time, so the icon follows
     * the theme's primary colour instead of the surrounding content colour.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val productSearchIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_search),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
    }

    /**
     * This icon carries a contentDescription because no text sits beside it. Modifier order
     * matters here: padding(7.dp) is applied outside size(16.dp), so the glyph draws at 16dp
     * inside a 30dp footprint (16 + 7 + 7). Swapping the two would keep the footprint at 16dp and
     * shrink the glyph to 2dp.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val clearSearchIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_close),
            contentDescription = "Clear search",
            modifier = Modifier
                .padding(7.dp)
                .size(16.dp),
        )
    }

    /**
     * Uses the same padding scheme as the clear icon but a larger glyph: 18dp plus 7dp on each
     * side gives a 32dp footprint. It also takes the primary tint, like productSearchIcon.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val scanBarcodeIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_barcode),
            contentDescription = "Scan barcode",
            modifier = Modifier
                .padding(7.dp)
                .size(18.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
    }

    @Suppress("ktlint:standard:function-naming")
    internal val holdLabel: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_hold),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text("Hold")
    }

    /**
     * Shares the ic_pos_delete drawable with removeLabel and removeItemLabel; only the text
     * differs, so changing that drawable changes all three.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val clearCartLabel: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_delete),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text("Clear cart")
    }

    @Suppress("ktlint:standard:function-naming")
    internal val emptyConfirmButton: @Composable () -> Unit = {
    }

    /**
     * This Cancel is text only, unlike customerPickerCancelLabel, which pairs Cancel with a close
     * icon.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val saleOptionCancelLabel: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    /**
     * The bold weight is set on the Text itself, so it overrides the weight the hosting slot's
     * text style would give.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val chooseSaleOptionTitle: @Composable () -> Unit = {
        Text("Choose sale option", fontWeight = FontWeight.Bold)
    }

    /**
     * The Box wraps the 21dp icon unless its caller passes larger minimum constraints. Center
     * alignment only takes effect in that case, where it places the icon in the middle of the
     * bigger area.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val emptyCartIcon: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                painter = painterResource(R.drawable.ic_pos_sales),
                contentDescription = null,
                modifier = Modifier.size(21.dp),
            )
        }
    }

    @Suppress("ktlint:standard:function-naming")
    internal val viewCartLabel: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_sales),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text("View cart", fontWeight = FontWeight.Bold)
    }

    /**
     * Has the same structure as emptyCartIcon but a 19dp glyph. Both use ic_pos_sales, as do
     * viewCartLabel and newSaleLabel, so changing that drawable changes all four.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val cartSummaryIcon: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                painter = painterResource(R.drawable.ic_pos_sales),
                contentDescription = null,
                modifier = Modifier.size(19.dp),
            )
        }
    }

    // Qty stepper: − and +
    @Suppress("ktlint:standard:function-naming")
    internal val minusLabel: @Composable RowScope.() -> Unit = {
        Text("−", style = MaterialTheme.typography.titleLarge)
    }

    /**
     * Pairs with minusLabel, and both use titleLarge so the two stepper signs render at the same
     * text size. The minus above is the Unicode minus sign rather than an ASCII hyphen.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val plusLabel: @Composable RowScope.() -> Unit = {
        Text("+", style = MaterialTheme.typography.titleLarge)
    }

    @Suppress("ktlint:standard:function-naming")
    internal val removeLabel: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_delete),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text("Remove")
    }

    @Suppress("ktlint:standard:function-naming")
    internal val removeItemLabel: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_delete),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text("Remove item")
    }

    /**
     * Uses the customers drawable. Like the other RowScope labels, it relies on the caller's Row
     * to lay out the icon, spacer and text horizontally.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val newCustomerLabel: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_customers),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text("New customer")
    }

    @Suppress("ktlint:standard:function-naming")
    internal val customerPickerCancelLabel: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_close),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text("Cancel")
    }

    @Suppress("ktlint:standard:function-naming")
    internal val chooseCustomerTitle: @Composable () -> Unit = {
        Text("Choose customer", fontWeight = FontWeight.Bold)
    }

    /**
     * A one-line form of the single-Text pattern used by the other field labels.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val customerSearchLabel: @Composable () -> Unit = { Text("Search") }

    /**
     * No tint is passed, so unlike productSearchIcon this icon uses the current content colour,
     * and it is 19dp rather than 20dp.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val customerSearchIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_search),
            contentDescription = null,
            modifier = Modifier.size(19.dp),
        )
    }

    @Suppress("ktlint:standard:function-naming")
    internal val quickAddCancelLabel: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    @Suppress("ktlint:standard:function-naming")
    internal val quickAddCustomerTitle: @Composable () -> Unit = {
        Text("Quick add customer", fontWeight = FontWeight.Bold)
    }

    /**
     * The asterisk is part of the label text only; nothing here checks whether the field has been
     * filled.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val customerNameLabel: @Composable () -> Unit = {
        Text("Customer name *")
    }

    @Suppress("ktlint:standard:function-naming")
    internal val phoneLabel: @Composable () -> Unit = {
        Text("Phone")
    }

    /**
     * Larger than the in-cart labels, with a 20dp icon and an 8dp gap, matching
     * printThermalReceiptLabel and backToHomeLabel.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val newSaleLabel: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_sales),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
        )
        Spacer(Modifier.width(8.dp))
        Text("New sale")
    }

    /**
     * Has the same content as whatsappLabel but a 19dp icon. The two are separate lambdas, so
     * editing one leaves the other unchanged.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val completedWhatsappLabel: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_whatsapp),
            contentDescription = null,
            modifier = Modifier.size(19.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text("WhatsApp")
    }

    @Suppress("ktlint:standard:function-naming")
    internal val completedSmsLabel: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_sms),
            contentDescription = null,
            modifier = Modifier.size(19.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text("SMS")
    }

    /**
     * The 8dp spacer is wider than the 6dp gap used by the neighbouring WhatsApp and SMS labels.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val moreSharingOptionsLabel: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_share),
            contentDescription = null,
            modifier = Modifier.size(19.dp),
        )
        Spacer(Modifier.width(8.dp))
        Text("More sharing options")
    }

    @Suppress("ktlint:standard:function-naming")
    internal val printThermalReceiptLabel: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_print),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
        )
        Spacer(Modifier.width(8.dp))
        Text("Print thermal receipt")
    }

    /**
     * The last of the labels with a 20dp icon and an 8dp gap. The icon is decorative, and the text
     * alone names the action for accessibility.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val backToHomeLabel: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_home),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
        )
        Spacer(Modifier.width(8.dp))
        Text("Back to home")
    }
}
