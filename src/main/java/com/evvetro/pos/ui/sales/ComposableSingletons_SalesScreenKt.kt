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
     * The Text carries the button's label, so the icon's null contentDescription keeps it from
     * being announced at all. The 18dp icon plus the 6dp gap starts the label 24dp in.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val `lambda$935049719`: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_print),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text("Reprint")
    }

    @Suppress("ktlint:standard:function-naming")
    internal val `lambda$_975476936`: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_whatsapp),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text("WhatsApp")
    }

    @Suppress("ktlint:standard:function-naming")
    internal val `lambda$1408963705`: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_sms),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text("SMS")
    }

    @Suppress("ktlint:standard:function-naming")
    internal val `lambda$1759917861`: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_refresh),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text("Refresh")
    }

    @Suppress("ktlint:standard:function-naming")
    internal val `lambda$502474431`: @Composable () -> Unit = {
        Text("Find a product")
    }

    @Suppress("ktlint:standard:function-naming")
    internal val `lambda$_1966857088`: @Composable () -> Unit = {
        Text("Name, SKU, barcode or category")
    }

    /**
     * Tinted primary, while the clear-search icon has no tint and keeps the default content color.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val `lambda$_141221311`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_search),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
    }

    /**
     * This icon has no text beside it, so its contentDescription is what a screen reader
     * announces. Adding 7dp of padding on each side of the 16dp glyph makes a 30dp box.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val `lambda$_988882740`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_close),
            contentDescription = "Clear search",
            modifier = Modifier
                .padding(7.dp)
                .size(16.dp),
        )
    }

    /**
     * This icon also stands alone and needs its description. Adding 7dp of padding around the 18dp
     * glyph gives a 32dp box, 2dp larger than the clear-search icon.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val `lambda$588503665`: @Composable () -> Unit = {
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
    internal val `lambda$_2028827000`: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_hold),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text("Hold")
    }

    @Suppress("ktlint:standard:function-naming")
    internal val `lambda$603329969`: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_delete),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text("Clear cart")
    }

    @Suppress("ktlint:standard:function-naming")
    internal val `lambda$497235229`: @Composable () -> Unit = {
    }

    /**
     * This Cancel is a value of its own, like the other Cancel lambdas; changing its text leaves
     * theirs untouched.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val `lambda$983866897`: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    @Suppress("ktlint:standard:function-naming")
    internal val `lambda$945701665`: @Composable () -> Unit = {
        Text("Choose sale option", fontWeight = FontWeight.Bold)
    }

    @Suppress("ktlint:standard:function-naming")
    internal val `lambda$_67651049`: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                painter = painterResource(R.drawable.ic_pos_sales),
                contentDescription = null,
                modifier = Modifier.size(21.dp),
            )
        }
    }

    @Suppress("ktlint:standard:function-naming")
    internal val `lambda$1253581146`: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_sales),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text("View cart", fontWeight = FontWeight.Bold)
    }

    /**
     * The same drawable as the 21dp icon in the other Box, drawn at 19dp; the two sizes are set
     * separately.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val `lambda$807689232`: @Composable () -> Unit = {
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
    internal val `lambda$767660162`: @Composable RowScope.() -> Unit = {
        Text("−", style = MaterialTheme.typography.titleLarge)
    }

    /**
     * Uses the same titleLarge style as the minus, which is the U+2212 minus sign rather than a
     * hyphen, so the two glyphs match in size.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val `lambda$_1532134613`: @Composable RowScope.() -> Unit = {
        Text("+", style = MaterialTheme.typography.titleLarge)
    }

    @Suppress("ktlint:standard:function-naming")
    internal val `lambda$1125579655`: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_delete),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text("Remove")
    }

    /**
     * Uses the same delete icon and layout as "Remove" and "Clear cart"; only the label differs.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val `lambda$_859947966`: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_delete),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text("Remove item")
    }

    @Suppress("ktlint:standard:function-naming")
    internal val `lambda$_1499856397`: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_customers),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text("New customer")
    }

    /**
     * Unlike the plain-text Cancel lambdas, this one adds a close icon, so the three Cancel
     * buttons do not look alike.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val `lambda$_1475776009`: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_close),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text("Cancel")
    }

    @Suppress("ktlint:standard:function-naming")
    internal val `lambda$_770948345`: @Composable () -> Unit = {
        Text("Choose customer", fontWeight = FontWeight.Bold)
    }

    @Suppress("ktlint:standard:function-naming")
    internal val `lambda$193316824`: @Composable () -> Unit = { Text("Search") }

    @Suppress("ktlint:standard:function-naming")
    internal val `lambda$_1742605034`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_search),
            contentDescription = null,
            modifier = Modifier.size(19.dp),
        )
    }

    @Suppress("ktlint:standard:function-naming")
    internal val `lambda$669480033`: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    @Suppress("ktlint:standard:function-naming")
    internal val `lambda$1880190321`: @Composable () -> Unit = {
        Text("Quick add customer", fontWeight = FontWeight.Bold)
    }

    /**
     * The asterisk is only label text; nothing here makes the field required.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val `lambda$909558978`: @Composable () -> Unit = {
        Text("Customer name *")
    }

    @Suppress("ktlint:standard:function-naming")
    internal val `lambda$1125913849`: @Composable () -> Unit = {
        Text("Phone")
    }

    @Suppress("ktlint:standard:function-naming")
    internal val `lambda$_1745862083`: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_sales),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
        )
        Spacer(Modifier.width(8.dp))
        Text("New sale")
    }

    /**
     * These have the same labels as the 18dp WhatsApp and SMS buttons but are a separate set at
     * 19dp. Editing one set never changes the other.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val `lambda$_1573782365`: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_whatsapp),
            contentDescription = null,
            modifier = Modifier.size(19.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text("WhatsApp")
    }

    @Suppress("ktlint:standard:function-naming")
    internal val `lambda$445733274`: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_sms),
            contentDescription = null,
            modifier = Modifier.size(19.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text("SMS")
    }

    /**
     * Uses the 8dp gap, like the 20dp-icon buttons, although the icon is 19dp like its WhatsApp
     * and SMS neighbours.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val `lambda$_911044673`: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_share),
            contentDescription = null,
            modifier = Modifier.size(19.dp),
        )
        Spacer(Modifier.width(8.dp))
        Text("More sharing options")
    }

    /**
     * The 20dp icon uses an 8dp gap, wider than the 6dp used beside 18dp icons, so the label
     * starts 28dp in.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val `lambda$6059254`: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_print),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
        )
        Spacer(Modifier.width(8.dp))
        Text("Print thermal receipt")
    }

    @Suppress("ktlint:standard:function-naming")
    internal val `lambda$932814007`: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_pos_home),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
        )
        Spacer(Modifier.width(8.dp))
        Text("Back to home")
    }
}
