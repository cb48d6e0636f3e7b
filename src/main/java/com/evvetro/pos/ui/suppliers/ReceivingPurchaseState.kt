/*
 * Holds the Compose-observable form state for receiving a supplier purchase: draft lines, invoice
 * and date text, payment fields, approver fields, a note, and busy and error flags. Each line edit
 * replaces the whole list so Compose sees a new value, and each edit clears error. The total is
 * recomputed from lines on every read. The payment helpers copy it into amountPaid as formatted
 * text, and nothing in this class refreshes amountPaid when lines later change. purchaseLineInputs
 * passes the typed text fields through to repository inputs as they stand.
 */
package com.evvetro.pos.ui.suppliers

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.evvetro.pos.data.local.entity.ProductEntity
import com.evvetro.pos.data.repository.PurchaseLineInput
import com.evvetro.pos.util.Money

internal class ReceivingPurchaseState(todayText: String) {
    var lines by mutableStateOf(emptyList<PurchaseDraftLine>())
    var invoice by mutableStateOf("")
    var dateText by mutableStateOf(todayText)
    var paymentMethod by mutableStateOf("CREDIT")
    var amountPaid by mutableStateOf("")
    var reason by mutableStateOf("")
    var approverUsername by mutableStateOf("")
    var approverCredential by mutableStateOf("")
    var note by mutableStateOf("")
    var busy by mutableStateOf(false)
    var error by mutableStateOf<String?>(null)
    var pendingCostChanges by mutableStateOf(emptyList<ReceivingCostChange>())

    /**
     * Sums lineTotalMinor over every line, so a line with unreadable quantity or cost adds 0; for
     * example lines of 2 × cost and "abc" give twice that cost plus nothing.
     */
    val totalMinor: Long get() = lines.sumOf { lineTotalMinor(it) }

    fun addProduct(product: ProductEntity) {
        lines = lines + PurchaseDraftLine(product)
        error = null
    }

    fun removeLine(index: Int) {
        // Removing by position shifts later lines down one index, so indexes held from before a
        // removal point elsewhere; an out-of-range index leaves the list unchanged.
        lines = lines.filterIndexed { i, _ -> i != index }
        error = null
    }

    fun updateLine(index: Int, transform: (PurchaseDraftLine) -> PurchaseDraftLine) {
        lines = lines.mapIndexed { i, line -> if (i == index) transform(line) else line }
        error = null
    }

    /**
     * Picking a unit overwrites any typed unit cost with the product cost scaled by that unit's
     * multiplier.
     */
    fun selectReceiveUnit(index: Int, unit: String) = updateLine(index) { line ->
        line.copy(
            receiveUnit = unit,
            unitCost = defaultReceivingUnitCost(line.product, unit),
        )
    }

    fun selectPaymentMethod(method: String) {
        paymentMethod = method
        // Credit starts with nothing paid; any other method prefills the current total.
        amountPaid = if (method == "CREDIT") "" else Money.formatMinorPlain(totalMinor)
        error = null
    }

    fun payFull() {
        amountPaid = Money.formatMinorPlain(totalMinor)
        error = null
    }

    fun purchaseLineInputs(): List<PurchaseLineInput> = lines.map {
        PurchaseLineInput(
            it.product.id,
            it.quantity,
            it.unitCost,
            it.receiveUnit,
            it.lotNumber,
            it.manufacturedDate,
            it.expiryDate,
        )
    }
}
