/*
 * Defines the data access contract for customers and their credit ledger, with every query scoped
 * by business id. Two default methods add business rules on top of the abstract queries.
 * writeCustomerInActiveBranch reads the active branch and its operational customers, then checks
 * for stale edits, blocked deactivation and duplicates before it inserts or updates.
 * insertPaymentAgainstCurrentBalance reads the live balance, validates the payment against it and
 * stores a ledger entry whose balance-after is computed here.
 */
package com.evvetro.pos.data.local.dao

import com.evvetro.pos.data.local.constant.CustomerContract
import com.evvetro.pos.data.local.entity.CustomerEntity
import com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity
import com.evvetro.pos.data.local.model.CustomerBalanceRow

interface CustomerDao {
    suspend fun getOperationalCustomerById(businessId: String, customerId: String): CustomerEntity?

    suspend fun operationalCustomers(businessId: String, branchId: String): List<CustomerEntity>

    suspend fun getCustomerById(businessId: String, customerId: String): CustomerEntity?

    suspend fun getCustomerWithBalance(businessId: String, customerId: String): CustomerBalanceRow?

    suspend fun getOperationalCustomerWithBalance(businessId: String, customerId: String): CustomerBalanceRow?

    suspend fun getCustomersWithBalances(businessId: String): List<CustomerBalanceRow>

    /**
     * Returns at most limit rows, five unless the caller passes another value.
     */
    suspend fun searchCustomersWithBalances(businessId: String, query: String, limit: Int = 5): List<CustomerBalanceRow>

    suspend fun insertCustomer(customer: CustomerEntity)

    suspend fun updateCustomer(customer: CustomerEntity)

    /**
     * A null expected means a new customer, which is inserted. Otherwise expected is the snapshot
     * the edit started from, and the call fails if the stored row no longer equals it. Returns
     * updated unchanged.
     */
    suspend fun writeCustomerInActiveBranch(
        expected: CustomerEntity?,
        updated: CustomerEntity
    ): CustomerEntity {
        val branchId = customerActiveBranch(updated.businessId)
        // Rejects the write when no active branch is set or when the customer belongs to another
        // branch.
        check(!branchId.isNullOrBlank() && updated.branchId == branchId) { "Customer branch changed. Refresh Customers." }
        val current = operationalCustomers(updated.businessId, branchId)
        if (expected != null) {
            val stored = current.firstOrNull { it.id == updated.id }
            // Compares with equals against the stored row, so any change made since the snapshot
            // was read fails the save.
            check(stored != null && stored == expected) { "Customer changed. Refresh before saving." }
            // Only an active-to-inactive change is checked. Deactivation is refused while the debt
            // or the store credit is above zero.
            if (stored.isActive && !updated.isActive) {
                val balance = getOperationalCustomerWithBalance(updated.businessId, updated.id)
                check(balance != null && balance.balanceMinor <= 0 && balance.storeCreditBalanceMinor <= 0) {
                    "Clear customer debt and store credit before deactivation."
                }
            }
        }
        // No other customer of the branch may share the name, the normalized phone or the email.
        check(
            current.all {
                // Only the stored name is trimmed before a case-insensitive match. Stored phones
                // are normalized, and one that fails to normalize counts as no match.
                // updated.phone is compared as given.
                it.id == updated.id || !(
                    it.name.trim().equals(updated.name, true) ||
                        (updated.phone != null && runCatching { CustomerContract.normalizePhone(it.phone.orEmpty()) }.getOrNull() == updated.phone) ||
                        (updated.email != null && it.email.orEmpty().equals(updated.email, true))
                    )
            }
        ) { "Another customer uses this name, phone or email." }
        // The choice between insert and update rests only on whether expected is null.
        if (expected == null) insertCustomer(updated) else updateCustomer(updated)
        return updated
    }

    suspend fun customerActiveBranch(businessId: String): String?

    suspend fun insertLedgerEntry(entry: CustomerLedgerEntryEntity)

    /**
     * Payments are negative amounts that reduce a positive outstanding balance. The stored copy
     * takes the customer's branch and a computed balance-after.
     */
    suspend fun insertPaymentAgainstCurrentBalance(entry: CustomerLedgerEntryEntity): CustomerLedgerEntryEntity {
        // Long.MIN_VALUE is excluded because negating it overflows.
        require(entry.entryType == "PAYMENT" && entry.amountMinor < 0 && entry.amountMinor != Long.MIN_VALUE) { "Invalid customer payment ledger entry." }
        val current = getOperationalCustomerWithBalance(entry.businessId, entry.customerId)
            ?: error("Customer not found in the active branch.")
        check(current.customer.isActive) { "Customer is inactive. Reactivate the customer before recording new credit activity." }
        check(entry.branchId == current.customer.branchId) { "Customer payment branch changed. Refresh the account." }
        val payment = -entry.amountMinor
        check(current.balanceMinor > 0) { "This customer has no outstanding balance." }
        check(payment <= current.balanceMinor) { "Payment cannot exceed the outstanding balance." }
        // For example, a balance of 5000 and an amount of -2000 give a payment of 2000 and a
        // balanceAfterMinor of 3000.
        val canonical = entry.copy(balanceAfterMinor = current.balanceMinor - payment, branchId = current.customer.branchId)
        insertLedgerEntry(canonical)
        return canonical
    }

    suspend fun getLedger(
        businessId: String,
        customerId: String
    ): List<CustomerLedgerEntryEntity>

    suspend fun getAllLedger(businessId: String): List<CustomerLedgerEntryEntity>

    suspend fun getLedgerEntryById(businessId: String, entryId: String): CustomerLedgerEntryEntity?

    suspend fun getLastPaymentEntry(businessId: String): CustomerLedgerEntryEntity?

    suspend fun getLedgerInRange(businessId: String, startInclusive: Long, endExclusive: Long): List<CustomerLedgerEntryEntity>

    suspend fun getCreditSaleEntryForSale(businessId: String, saleId: String): CustomerLedgerEntryEntity?

    suspend fun getCreditReversalTotalForSale(businessId: String, saleId: String): Long

    suspend fun getCustomerForSale(businessId: String, saleId: String): CustomerEntity?
}
