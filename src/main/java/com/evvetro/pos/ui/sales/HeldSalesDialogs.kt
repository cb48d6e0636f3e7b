/*
 * Two Compose dialogs, one for parking the current sale under an optional label and one for
 * reviewing parked sales. HoldSaleDialog keeps the typed label in local state and reports it
 * through onConfirm. HeldSalesDialog draws one row per HeldSale in the list it is given: a
 * thumbnail chosen by the caller, the label, the line count, the formatted total, and Resume and
 * Delete buttons. Both buttons only hand the sale to the caller's callbacks, so the dialog stays
 * open and the list changes only when the caller passes a new one.
 */
package com.evvetro.pos.ui.sales

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.evvetro.pos.R

// Hold-sale naming dialog + held-sales list (resume / delete). Held sale rows show a
// thumbnail for their first SKU.

@Composable
fun HoldSaleDialog(
    onDismiss: () -> Unit,
    onConfirm: (label: String?) -> Unit,
) {
    // The label is remembered state, so it survives recomposition but starts empty each time the
    // dialog enters composition. On confirm, a blank label such as "   " is sent as null. Cancel
    // and outside taps call onDismiss without the label.
    var label by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Hold this sale", fontWeight = FontWeight.Bold) },
        text = {
            OutlinedTextField(
                value = label, onValueChange = { label = it },
                label = { Text("Label (optional)") },
                placeholder = { Text("Customer waiting, Table 3, Kwame…") },
                singleLine = true, modifier = Modifier.fillMaxWidth(),
            )
        },
        confirmButton = {
            Button(onClick = { onConfirm(label.ifBlank { null }) },
                colors = ButtonDefaults.buttonColors(containerColor = RecoraPrimary)) { Text("Hold") }
        },
        dismissButton = { OutlinedButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

/**
 * The caller owns both the list and the dialog's visibility. None of the callbacks close the
 * dialog or change sales here.
 */
@Composable
fun HeldSalesDialog(
    sales: List<HeldSale>,
    thumbForSku: (String?) -> Int,
    onDismiss: () -> Unit,
    onResume: (HeldSale) -> Unit,
    onDelete: (HeldSale) -> Unit,
) {
    // The confirm slot is left empty, so Close in the dismiss slot is the only footer action.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Held sales", fontWeight = FontWeight.Bold) },
        text = {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Rows are keyed by sale id, so row state follows the same sale when entries are
                // removed or reordered. Ids must be unique, because a LazyColumn throws on
                // duplicate keys.
                items(sales, key = { it.id }) { sale ->
                    Row(
                        Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp))
                            .background(RecoraSurfaceSoft).padding(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // firstSku may be null, and thumbForSku must still return a drawable id
                        // that painterResource can load. The label doubles as the image's content
                        // description.
                        Image(painterResource(thumbForSku(sale.firstSku)),
                            contentDescription = sale.label, contentScale = ContentScale.Fit,
                            modifier = Modifier.size(44.dp).padding(2.dp))
                        Spacer(Modifier.width(10.dp))
                        // The weight lets the text column take the width the fixed-size image and
                        // the buttons leave. A long label is cut at one line.
                        Column(Modifier.weight(1f)) {
                            Text(sale.label, fontWeight = FontWeight.SemiBold, maxLines = 1)
                            Text("${sale.lineCount} lines · ${sale.totalMinor.formatMoney()}",
                                style = MaterialTheme.typography.bodySmall)
                        }
                        // Resume and Delete pass the whole HeldSale to the callback, not just its
                        // id.
                        Button(onClick = { onResume(sale) }) {
                            Icon(painterResource(R.drawable.ic_pos_hold), null, Modifier.size(18.dp))
                            Spacer(Modifier.width(6.dp)); Text("Resume")
                        }
                        OutlinedButton(onClick = { onDelete(sale) }) {
                            Icon(painterResource(R.drawable.ic_pos_delete), null, Modifier.size(18.dp))
                            Spacer(Modifier.width(6.dp)); Text("Delete")
                        }
                    }
                }
            }
        },
        confirmButton = {},
        dismissButton = {
            OutlinedButton(onClick = onDismiss) {
                // Close calls the same onDismiss as an outside tap.
                Icon(painterResource(R.drawable.ic_pos_close), null, Modifier.size(18.dp))
                Spacer(Modifier.width(6.dp)); Text("Close")
            }
        },
    )
}
