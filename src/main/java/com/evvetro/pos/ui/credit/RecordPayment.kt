/*
 * Submits the payment form held in state for the selected customer and writes the outcome back
 * into state. On success it clears the form and shows the new entry's receipt; on Error the
 * message is stored in paymentError.
 */
package com.evvetro.pos.ui.credit

import android.content.Context
import android.widget.Toast

import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.CreditAccountSnapshot
import com.evvetro.pos.data.repository.CustomerActionResult
import com.evvetro.pos.data.repository.CustomerRepository

internal suspend fun recordPayment(
    repository: CustomerRepository,
    session: AuthSession,
    selected: CreditAccountSnapshot,
    state: CreditUiState,
    context: Context,
) {
    when (val result = repository.recordPayment(
        businessId = session.businessId,
        customerId = selected.customer.customer.id,
        userId = session.userId,
        amountText = state.amount,
        paymentMethod = state.method,
        referenceText = state.reference,
        note = state.note,
    )) {
        is CustomerActionResult.PaymentRecorded -> {
            state.amount = ""
            state.reference = ""
            state.note = ""
            state.paymentError = null
            // The receipt is looked up by the entry id that the repository just returned, so it is
            // the one for this payment.
            state.lastReceipt = repository.getPaymentReceipt(
                businessId = session.businessId,
                entryId = result.entryId,
            )
            state.receiptPreview = state.lastReceipt
            // Incrementing gives refreshNonce a new value after every successful payment, even
            // when the other state fields end up unchanged.
            state.refreshNonce += 1
            Toast.makeText(context, "Payment recorded and receipt saved", Toast.LENGTH_SHORT).show()
        }
        is CustomerActionResult.Error -> state.paymentError = result.message
        else -> Unit
    }
    // Reset after every returned result, including the ignored else branch.
    state.paymentBusy = false
}
