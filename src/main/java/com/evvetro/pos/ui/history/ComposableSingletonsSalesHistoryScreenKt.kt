/*
 * Holds fixed composable lambdas that the sales history screen passes as slot content for its
 * buttons, text fields and dialogs: plain labels, standalone icons, and icon-plus-text rows. Each
 * lambda is a val on a singleton object, so the same instance is handed over on every
 * recomposition instead of a new lambda being built each time. Lambdas typed RowScope.() -> Unit
 * fit row-based content slots such as button bodies. Plain () -> Unit ones fit parameterless slots
 * such as field placeholders, icons, labels and dialog titles. None takes arguments.
 */
package com.evvetro.pos.ui.history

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

object ComposableSingletonsSalesHistoryScreenKt {
  /**
   * The RowScope receiver lets this be dropped straight into a row-content slot such as a button
   * body. It is text only, unlike previewThermalReprintLabel, which adds a print icon.
   */
  val thermalReprintLabel: @Composable
        RowScope.() -> Unit = @Composable {
      Text("Thermal reprint")
    }

  val shareLabel: @Composable
        RowScope.() -> Unit = @Composable {
      Text("Share")
    }

  val refreshIcon: @Composable
        RowScope.() -> Unit = @Composable {
      // This icon has a content description because it appears with no text beside it, so it is
      // the only label screen readers get.
      Icon(
   painter = painterResource(R.drawable.ic_pos_refresh),
          contentDescription = "Refresh sales history",
          modifier = Modifier.size(19.dp)
        )
    }

  val searchPlaceholder: @Composable
        () -> Unit = @Composable {
      Text("Search receipt, customer, cashier, product or payment")
    }

  val searchIcon: @Composable
        () -> Unit = @Composable {
      // A null description marks the icon as decorative. Users are told what the field is for by
      // its placeholder text, not by this icon.
      Icon(painter = painterResource(R.drawable.ic_pos_search), contentDescription = null,
         modifier = Modifier.size(19.dp))
    }

  val clearSearchIcon: @Composable
        () -> Unit = @Composable {
      // The description is needed here because this is an icon-only action with no visible text.
      Icon(
   painter = painterResource(R.drawable.ic_pos_close),
          contentDescription = "Clear search",
          modifier = Modifier.size(18.dp)
        )
    }

  val clearFiltersLabel: @Composable
        RowScope.() -> Unit = @Composable {
      Text("Clear filters")
    }

  val csvLabel: @Composable
        RowScope.() -> Unit = @Composable {
      // The icon is decorative (null description), and the following "CSV" text supplies the
      // readable label. The 6dp spacer separates the two inside the row.
      Icon(painter = painterResource(R.drawable.ic_pos_csv), contentDescription = null,
         modifier = Modifier.size(17.dp))
      Spacer(Modifier.width(6.dp))
      Text("CSV")
    }

  val saleReceiptIcon: @Composable
        () -> Unit = @Composable {
      // Alignment.Center keeps the 21dp icon centred if the caller constrains the Box to a larger
      // size.
      Box(
        contentAlignment = Alignment.Center) {
        Icon(painter = painterResource(R.drawable.ic_pos_receipt), contentDescription = null,
         modifier = Modifier.size(21.dp))
      }
    }

  val returnReceiptLabel: @Composable
        RowScope.() -> Unit = @Composable {
      Icon(painter = painterResource(R.drawable.ic_pos_receipt), contentDescription = null,
         modifier = Modifier.size(17.dp))
      Spacer(Modifier.width(6.dp))
      Text("Return receipt")
    }

  val receiptPreviewLabel: @Composable
        RowScope.() -> Unit = @Composable {
      Icon(painter = painterResource(R.drawable.ic_pos_receipt), contentDescription = null,
         modifier = Modifier.size(19.dp))
      // This label uses an 8dp gap, wider than the 6dp used by the smaller action labels above.
      Spacer(Modifier.width(8.dp))
      Text("Receipt preview")
    }

  val returnItemsLabel: @Composable
        RowScope.() -> Unit = @Composable {
      Icon(painter = painterResource(R.drawable.ic_pos_history), contentDescription = null,
         modifier = Modifier.size(18.dp))
      Spacer(Modifier.width(6.dp))
      Text("Return items")
    }

  val cancelSaleLabel: @Composable
        RowScope.() -> Unit = @Composable {
      Icon(painter = painterResource(R.drawable.ic_pos_close), contentDescription = null,
         modifier = Modifier.size(18.dp))
      Spacer(Modifier.width(6.dp))
      Text("Cancel sale")
    }

  val previewThermalReprintLabel: @Composable
        RowScope.() -> Unit = @Composable {
      // With no size modifier, Icon falls back to its default size, so this icon renders larger
      // than the explicitly sized icons elsewhere here.
      Icon(painter = painterResource(R.drawable.ic_pos_print), contentDescription = null)
      Spacer(Modifier.width(8.dp))
      Text("Thermal reprint")
    }

  val whatsappLabel: @Composable
        RowScope.() -> Unit = @Composable {
      Text("WhatsApp")
    }

  val smsLabel: @Composable
        RowScope.() -> Unit = @Composable {
      Text("SMS")
    }

  val systemPrintLabel: @Composable
        RowScope.() -> Unit = @Composable {
      Text("System print")
    }

  val moreLabel: @Composable
        RowScope.() -> Unit = @Composable {
      Text("More")
    }

  val returnsDisabledMessage: @Composable
        () -> Unit = @Composable {
      // The onErrorContainer color assumes the caller draws this on an errorContainer background.
      // The 14dp padding spaces the text inside that container.
      Text(
   text = "Returns are disabled in Settings > Sales & approvals.",
          modifier = Modifier.padding(14.dp),
          color = MaterialTheme.colorScheme.onErrorContainer
        )
    }

  val firstAmountLabel: @Composable
        () -> Unit = @Composable {
      Text("First amount")
    }

  val minusLabel: @Composable
        RowScope.() -> Unit = @Composable {
      // This is the Unicode minus sign rather than an ASCII hyphen, so it visually matches the "+"
      // on the paired button.
      Text("\u2212")
    }

  val plusLabel: @Composable
        RowScope.() -> Unit = @Composable {
      Text("+")
    }

  val approverUsernameLabel: @Composable
        () -> Unit = @Composable {
      Text("Approver username")
    }

  val approverPinLabel: @Composable
        () -> Unit = @Composable {
      Text("Approver PIN or password (when required)")
    }

  val cancelEntireSaleTitle: @Composable
        () -> Unit = @Composable {
      // Bold weight sets the dialog title apart from the plain-text field labels below it.
      Text(
   text = "Cancel entire sale",
          fontWeight = FontWeight.Bold,
        )
    }

  /**
   * The text is identical to approverUsernameLabel, but this is a separate instance, so changing
   * one label's text leaves the other untouched.
   */
  val cancelApproverUsernameLabel: @Composable
        () -> Unit = @Composable {
      Text("Approver username")
    }

  val cancelApproverPinLabel: @Composable
        () -> Unit = @Composable {
      Text("Approver PIN or password (when required)")
    }

  val keepSaleLabel: @Composable
        RowScope.() -> Unit = @Composable {
      // This is a RowScope slot, so it fits a dialog button's content, shown alongside the
      // cancel-sale action.
      Text("Keep sale")
    }
}
