/*
 * Puts the current cart on hold through the repository, then updates the shared SalesUiState from
 * the result. On success it closes the hold dialog, empties the cart and checkout state, reloads
 * the held-sale count and returns to the product view. On error it only records the message.
 */
package com.evvetro.pos.ui.sales

import android.content.Context
import android.widget.Toast

import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.HeldSaleActionResult
import com.evvetro.pos.data.repository.SalesRepository

internal suspend fun holdCurrentSale(
    repository: SalesRepository,
    session: AuthSession,
    state: SalesUiState,
    label: String?,
    context: Context
) {
    // The hold request carries the cart lines, payment method, selected customer, discount and the
    // policy's hold expiry; the success toast reports that same expiry in minutes.
    when (
        val result = repository.holdSale(
            session.businessId,
            session.userId,
            state.saleCart(state.cartLines()),
            state.paymentMethod,
            state.selectedCustomerId,
            state.discountInput(),
            label,
            state.salesPolicy.holdExpiryMinutes
        )
    ) {
        is HeldSaleActionResult.Held -> {
            state.showHoldDialog = false
            state.clearCartAndCheckoutState()
            // The count is read back from the repository for this business and user instead of
            // being incremented locally.
            state.heldSalesCount = repository.countHeldSales(
                session.businessId,
                session.userId
            )
            state.view = SalesView.PRODUCTS
            Toast.makeText(
                context,
                "${result.summary.holdNumber} held for ${state.salesPolicy.holdExpiryMinutes} minutes",
                Toast.LENGTH_LONG
            ).show()
        }
        is HeldSaleActionResult.Error -> {
            state.errorMessage = result.message
        }
        is HeldSaleActionResult.Deleted -> Unit
    }
    // The busy flag is cleared after every result branch, including Deleted, which otherwise does
    // nothing.
    state.heldSalesBusy = false
}
