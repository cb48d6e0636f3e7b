/*
 * Supplies fixed receipt fixtures shared by the printer and sharing tests: a completed cash sale
 * and a customer MoMo payment. Both use the same customer and one constant timestamp, so every
 * build returns equal data and the tests can compare exact strings. The sale's amounts are
 * consistent with each other. Line totals, subtotal, total, payment, amount tendered and change
 * all agree, so the printed figures are predictable.
 */
package com.evvetro.pos.util

import com.evvetro.pos.data.local.entity.BusinessEntity
import com.evvetro.pos.data.local.entity.CustomerEntity
import com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity
import com.evvetro.pos.data.local.entity.SaleEntity
import com.evvetro.pos.data.local.entity.SaleItemEntity
import com.evvetro.pos.data.local.entity.SalePaymentEntity
import com.evvetro.pos.data.repository.CustomerPaymentReceiptDetails
import com.evvetro.pos.data.repository.SaleDetails

/** A paid two-line cash sale to a customer with a local phone number. */
object SampleReceipts {
    /**
     * One fixed timestamp for every row, so the output never depends on the clock.
     */
    private const val AT = 1_700_000_000_000

    /**
     * The phone number is stored in local form. The sharing tests expect it converted to the
     * international number.
     */
    val customer = CustomerEntity(
        id = "customer-1", businessId = "business-1", name = "Ama Mensah",
        phone = "024 123 4567", createdAt = AT, updatedAt = AT,
    )

    fun twoLineSale(): SaleDetails {
        // Paying 4_000 against a 3_500 total gives the 500 change due. The single payment row
        // records 3_500, not the amount tendered.
        val sale = SaleEntity(
            id = "sale-1", businessId = "business-1", saleNumber = "S-0042", cashierUserId = "user-1",
            subtotalMinor = 3_500, totalMinor = 3_500, paymentMethod = "CASH", amountPaidMinor = 4_000,
            changeDueMinor = 500, status = "COMPLETED", completedAt = AT, createdAt = AT, customerId = customer.id,
        )
        // Rice is 1 × 2_500 and Sugar is 2 × 500 = 1_000, which together give the sale's 3_500
        // subtotal.
        val items = listOf(
            item("item-1", "Rice 5kg", quantity = 1.0, unitPriceMinor = 2_500),
            item("item-2", "Sugar", quantity = 2.0, unitPriceMinor = 500),
        )
        return SaleDetails(
            sale = sale,
            items = items,
            payments = listOf(
                SalePaymentEntity(id = "pay-1", saleId = sale.id, businessId = "business-1", paymentMethod = "CASH", amountMinor = 3_500, createdAt = AT),
            ),
            business = BusinessEntity(id = "business-1", name = "Kofi Stores", currencyCode = "GHS", createdAt = AT, updatedAt = AT),
            cashier = null,
            customer = customer,
            returns = emptyList(),
            returnItems = emptyList(),
            returnedQuantityBySaleItem = emptyMap(),
            effectiveStatus = "COMPLETED",
            returnedMinor = 0,
        )
    }

    /**
     * amountMinor is negative for this PAYMENT entry. balanceAfterMinor of 2_000 is the customer's
     * remaining balance after it.
     */
    fun customerPayment() = CustomerPaymentReceiptDetails(
        customer = customer,
        entry = CustomerLedgerEntryEntity(
            id = "ledger-1", businessId = "business-1", customerId = customer.id, entryType = "PAYMENT",
            amountMinor = -1_500, paymentMethod = "MOMO", referenceNumber = "MOMO-778", createdByUserId = "user-1",
            occurredAt = AT, createdAt = AT, balanceAfterMinor = 2_000,
        ),
    )

    private fun item(id: String, name: String, quantity: Double, unitPriceMinor: Long): SaleItemEntity {
        // The price is multiplied by the fractional quantity and truncated to whole minor units.
        // The fixtures use whole quantities, so no rounding occurs, for example 500 × 2.0 = 1_000.
        val total = (unitPriceMinor * quantity).toLong()
        return SaleItemEntity(
            id = id, saleId = "sale-1", businessId = "business-1", productId = "product-$id", productName = name,
            sku = "SKU-$id", unitName = "piece", quantity = quantity, unitPriceMinor = unitPriceMinor, unitCostMinor = 0,
            lineSubtotalMinor = total, lineTotalMinor = total, createdAt = AT,
        )
    }
}
