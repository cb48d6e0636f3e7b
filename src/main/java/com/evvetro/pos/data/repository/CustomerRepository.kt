/*
 * Manages a business's customers and their credit accounts. Read methods pass through to the
 * customer and sale DAOs, and loadCreditAccounts builds per-customer totals from the raw ledger.
 * The write methods check the acting user's permission first. They then validate input and
 * customer state, write through CustomerDao, log an audit event and finally call
 * CloudSyncKickBus.request. No failure is thrown to the caller: every problem comes back as a
 * CustomerActionResult.Error with a message the user can read.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.cloud.CloudSyncKickBus
import com.evvetro.pos.data.local.constant.CustomerContract
import com.evvetro.pos.data.local.constant.PaymentMethods
import com.evvetro.pos.data.local.constant.UserPermissions
import com.evvetro.pos.data.local.dao.CustomerDao
import com.evvetro.pos.data.local.dao.SaleDao
import com.evvetro.pos.data.local.dao.UserDao
import com.evvetro.pos.data.local.entity.CustomerEntity
import com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity
import com.evvetro.pos.data.local.entity.SaleEntity
import com.evvetro.pos.data.local.model.CustomerBalanceRow
import com.evvetro.pos.util.Money
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

/**
 * One injected instance per scope. It keeps no mutable state of its own, so calls on it depend
 * only on what the DAOs hold.
 */
@Singleton
class CustomerRepository @Inject constructor(
    private val customerDao: CustomerDao,
    private val saleDao: SaleDao,
    private val userDao: UserDao,
    private val auditRepository: AuditRepository,
) {
    /**
     * Returns null when the action is allowed, otherwise a user-facing message. The user must
     * exist, be active and belong to this business before any permission is looked at. Effective
     * permissions come from the role together with the stored per-user rows, turned into a
     * key-to-allowed map. If two rows share a permissionKey, associate keeps the last one.
     */
    private suspend fun permissionError(
        businessId: String,
        userId: String,
        permission: String,
    ): String? {
        val user = userDao.getById(userId)
            ?: return "Your user account is unavailable. Sign in again."
        if (!user.isActive || user.businessId != businessId) {
            return "Your user account is no longer active for this business. Sign in again."
        }
        val effective = UserPermissions.resolveForRole(
            role = user.role,
            stored = userDao.getPermissions(user.id)
                .associate { it.permissionKey to it.allowed },
        )
        return if (permission in effective) null
        else "Your account is not permitted to perform this action ($permission)."
    }

    suspend fun loadCustomers(businessId: String): List<CustomerBalanceRow> =
        customerDao.getCustomersWithBalances(businessId)

    /**
     * Signals invalid input by throwing IllegalArgumentException from require. addCustomer and
     * editCustomer catch that type and turn its message into an Error result. Any
     * IllegalArgumentException thrown by the CustomerContract helpers is handled the same way. The
     * length limits apply to the cleaned name, so a name that cleans down to one character fails
     * the first check.
     */
    private fun normalizeCustomerFields(
        name: String,
        phone: String,
        email: String,
        address: String,
        note: String,
    ): NormalizedCustomerFields {
        val cleanName = CustomerContract.cleanName(name)
        require(cleanName.length >= 2) { "Enter the customer's name." }
        require(cleanName.length <= 120) { "Customer name is too long (maximum 120 characters)." }
        return NormalizedCustomerFields(
            name = cleanName,
            phone = CustomerContract.normalizePhone(phone),
            email = CustomerContract.normalizeEmail(email),
            address = CustomerContract.cleanAddress(address),
            note = CustomerContract.cleanNote(note),
        )
    }

    /**
     * Compares the new fields only against customers of the business's active branch.
     * excludeCustomerId is null when adding. When editing it is the customer's own id, so an
     * unchanged name does not match itself. For each existing customer the name is checked first,
     * then phone, then email, and the first message found is returned.
     */
    private suspend fun duplicateCustomerError(
        businessId: String,
        excludeCustomerId: String?,
        fields: NormalizedCustomerFields,
    ): String? {
        val activeBranchId = customerDao.customerActiveBranch(businessId)
            ?: return "Choose an active branch."
        val accessibleCustomers = customerDao.operationalCustomers(businessId, activeBranchId)
        accessibleCustomers.firstNotNullOfOrNull { existing ->
            if (existing.id == excludeCustomerId) return@firstNotNullOfOrNull null
            // Stored phones are normalized again before comparison. One that fails normalization
            // becomes null, and a null never matches, because the phone test also requires
            // fields.phone to be non-null.
            val existingPhone = runCatching { CustomerContract.normalizePhone(existing.phone ?: "") }.getOrNull()
            val existingEmail = existing.email?.trim()?.lowercase()?.takeIf { it.isNotBlank() }
            when {
                existing.name.trim().equals(fields.name, ignoreCase = true) ->
                    "Another customer already uses that name."
                fields.phone != null && existingPhone == fields.phone ->
                    "Another customer already uses that phone number."
                fields.email != null && existingEmail == fields.email ->
                    "Another customer already uses that email address."
                else -> null
            }
        }?.let { return it }
        return null
    }

    /**
     * Loads every customer row and filters on isActive in memory, so inactive customers are still
     * read from the database.
     */
    suspend fun loadActiveCustomers(businessId: String): List<CustomerBalanceRow> =
        loadCustomers(businessId).filter { it.customer.isActive }

    suspend fun getCustomer(businessId: String, customerId: String): CustomerBalanceRow? =
        customerDao.getCustomerWithBalance(businessId, customerId)

    suspend fun getLedger(businessId: String, customerId: String): List<CustomerLedgerEntryEntity> =
        customerDao.getLedger(businessId, customerId)

    /**
     * The limit is clamped before the query runs: 0 becomes 1, and 1000 becomes 500.
     */
    suspend fun getSalesHistory(
        businessId: String,
        customerId: String,
        limit: Int = 100,
    ): List<SaleEntity> = saleDao.getCustomerSales(businessId, customerId, limit.coerceIn(1, 500))

    /**
     * Surrounding whitespace is removed from the query and the limit is clamped to 1..10. For
     * example, a requested limit of 50 returns at most 10 rows.
     */
    suspend fun searchCustomers(
        businessId: String,
        query: String,
        limit: Int = 5,
    ): List<CustomerBalanceRow> =
        customerDao.searchCustomersWithBalances(
            businessId = businessId,
            query = query.trim(),
            limit = limit.coerceIn(1, 10),
        )

    /**
     * Reads all ledger entries once and groups them by customer, so each customer needs no query
     * of its own. A customer with no entries gets an empty list and totals of zero.
     */
    suspend fun loadCreditAccounts(businessId: String): List<CreditAccountSnapshot> {
        val customers = customerDao.getCustomersWithBalances(businessId)
        val ledger = customerDao.getAllLedger(businessId).groupBy { it.customerId }
        return customers.map { row ->
            val entries = ledger[row.customer.id].orEmpty()
            // Each total is taken from one sign and one kind of entry. credit sums positive
            // CREDIT_SALE entries. payments sums negative PAYMENT entries, negated. storeCredit
            // sums negative entries of any other type. refunds sums positive entries of any type
            // except CREDIT_SALE. Example: CREDIT_SALE +5000, PAYMENT -2000 and another type at
            // -500 give credit 5000, payments 2000, storeCredit 500, refunds 0, and a net of 5000
            // + 0 - 2000 - 500 = 2500.
            val credit = entries.filter { it.entryType == "CREDIT_SALE" && it.amountMinor > 0 }.sumOf { it.amountMinor }
            val payments = entries.filter { it.entryType == "PAYMENT" && it.amountMinor < 0 }.sumOf { -it.amountMinor }
            val storeCredit = entries.filter { it.entryType != "PAYMENT" && it.amountMinor < 0 }.sumOf { -it.amountMinor }
            val refunds = entries.filter { it.entryType != "CREDIT_SALE" && it.amountMinor > 0 }.sumOf { it.amountMinor }
            val aging = CreditAging.fromLedger(entries)
            CreditAccountSnapshot(
                row,
                credit,
                payments,
                storeCredit,
                refunds,
                credit + refunds - payments - storeCredit,
                entries.firstOrNull { it.entryType == "CREDIT_SALE" }?.occurredAt,
                entries.firstOrNull { it.entryType == "PAYMENT" }?.occurredAt,
                aging.currentMinor,
                aging.days31To60Minor,
                aging.days61To90Minor,
                aging.days90PlusMinor,
                aging.oldestOutstandingAt,
                aging.oldestOutstandingDays,
            )
        }
    }

    suspend fun addCustomer(
        businessId: String,
        name: String,
        phone: String,
        email: String,
        address: String,
        note: String,
        userId: String? = null,
    ): CustomerActionResult {
        // userId defaults to null. Without an acting user the call stops here, before the
        // permission check runs.
        val actingUserId = userId ?: return CustomerActionResult.Error(
            "Your user account is unavailable. Sign in again.",
        )
        permissionError(businessId, actingUserId, "customers.manage")
            ?.let { return CustomerActionResult.Error(it) }
        val fields = try {
            normalizeCustomerFields(name, phone, email, address, note)
        } catch (e: IllegalArgumentException) {
            return CustomerActionResult.Error(e.message ?: "Check the customer details.")
        }
        duplicateCustomerError(businessId, null, fields)?.let { return CustomerActionResult.Error(it) }
        // The active branch is read again here. The earlier read inside duplicateCustomerError
        // only covers the duplicate search.
        val activeBranchId = customerDao.customerActiveBranch(businessId)
            ?: return CustomerActionResult.Error(
                "Choose an active branch before creating a customer.",
            )
        val now = System.currentTimeMillis()
        val customer = CustomerEntity(
            id = UUID.randomUUID().toString(),
            businessId = businessId,
            name = fields.name,
            phone = fields.phone,
            email = fields.email,
            address = fields.address,
            note = fields.note,
            createdAt = now,
            updatedAt = now,
            branchId = activeBranchId,
        )
        val saved = try {
            // Passing null as the previous record marks this as an insert. The entity returned by
            // the DAO, not the locally built one, goes into CustomerCreated.
            customerDao.writeCustomerInActiveBranch(null, customer)
        } catch (_: Exception) {
            return CustomerActionResult.Error("The customer could not be saved.")
        }
        return try {
            auditRepository.log(
                businessId = businessId,
                eventType = "customer.created",
                eventMessage = "Customer created: ${customer.name}",
                actorUserId = actingUserId,
                actorUsername = runCatching { userDao.getById(actingUserId)?.username }.getOrNull(),
                actionCode = "CREATE",
                entityType = "customer",
                entityId = customer.id,
            )
            // Sync is requested only after both the write and the audit log have succeeded.
            CloudSyncKickBus.request(businessId)
            CustomerActionResult.CustomerCreated(saved)
        } catch (_: Exception) {
            CustomerActionResult.Error("The customer could not be saved.")
        }
    }

    suspend fun editCustomer(
        businessId: String,
        customerId: String,
        userId: String,
        name: String,
        phone: String,
        email: String,
        address: String,
        note: String,
    ): CustomerActionResult {
        permissionError(businessId, userId, "customers.manage")
            ?.let { return CustomerActionResult.Error(it) }
        // Only customers found by getOperationalCustomerById can be edited. The original record is
        // kept so it can be passed to the DAO together with the new one.
        val existing = customerDao.getOperationalCustomerById(businessId, customerId)
            ?: return CustomerActionResult.Error("Customer not found.")
        val fields = try {
            normalizeCustomerFields(name, phone, email, address, note)
        } catch (e: IllegalArgumentException) {
            return CustomerActionResult.Error(e.message ?: "Check the customer details.")
        }
        // Passing the customer's own id lets it keep its current name, phone and email without
        // matching itself.
        duplicateCustomerError(businessId, customerId, fields)?.let { return CustomerActionResult.Error(it) }
        // copy keeps every field not listed, such as isActive, creditLimitMinor and branchId. It
        // sets syncState to PENDING.
        val updated = existing.copy(
            name = fields.name,
            phone = fields.phone,
            email = fields.email,
            address = fields.address,
            note = fields.note,
            updatedAt = System.currentTimeMillis(),
            syncState = "PENDING",
        )
        try {
            customerDao.writeCustomerInActiveBranch(
                existing,
                updated,
            )
        } catch (_: Exception) {
            return CustomerActionResult.Error("The customer changes could not be saved.")
        }
        return try {
            auditRepository.log(
                businessId,
                "customer.updated",
                "Customer updated: ${updated.name}",
                userId,
                runCatching { userDao.getById(userId)?.username }.getOrNull(),
                "UPDATE",
                "customer",
                updated.id,
            )
            CloudSyncKickBus.request(businessId)
            CustomerActionResult.CustomerUpdated(updated)
        } catch (_: Exception) {
            CustomerActionResult.Error("The customer changes could not be saved.")
        }
    }

    suspend fun setCustomerActive(
        businessId: String,
        customerId: String,
        userId: String,
        isActive: Boolean,
    ): CustomerActionResult {
        permissionError(businessId, userId, "customers.manage")
            ?.let { return CustomerActionResult.Error(it) }
        val existing = customerDao.getOperationalCustomerById(businessId, customerId)
            ?: return CustomerActionResult.Error("Customer not found.")
        // Only deactivation is guarded; reactivating skips the balance checks. A missing balance
        // row counts as zero for both amounts. The outstanding balance is checked first, so a
        // customer with both a balance and store credit gets the balance message.
        if (!isActive) {
            val balanceRow = customerDao.getOperationalCustomerWithBalance(businessId, customerId)
            val outstanding = balanceRow?.balanceMinor ?: 0L
            val credit = balanceRow?.storeCreditBalanceMinor ?: 0L
            when {
                outstanding > 0L -> return CustomerActionResult.Error(
                    "A customer with an outstanding balance cannot be made inactive.",
                )
                credit > 0L -> return CustomerActionResult.Error(
                    "Use or clear the customer's store credit before making this customer inactive.",
                )
            }
        }
        val updated = existing.copy(
            isActive = isActive,
            updatedAt = System.currentTimeMillis(),
            syncState = "PENDING",
        )
        try {
            customerDao.writeCustomerInActiveBranch(
                existing,
                updated,
            )
        } catch (_: Exception) {
            return CustomerActionResult.Error("The customer status could not be changed.")
        }
        return try {
            auditRepository.log(
                businessId,
                if (isActive) "customer.activated" else "customer.deactivated",
                if (isActive) "Customer activated: ${updated.name}" else "Customer made inactive: ${updated.name}",
                userId,
                runCatching { userDao.getById(userId)?.username }.getOrNull(),
                if (isActive) "ACTIVATE" else "DEACTIVATE",
                "customer",
                updated.id,
            )
            CloudSyncKickBus.request(businessId)
            CustomerActionResult.CustomerUpdated(updated)
        } catch (_: Exception) {
            CustomerActionResult.Error("The customer status could not be changed.")
        }
    }

    /** [creditLimitText] is parsed with [Money.parseMinor]. Zero means no limit. */
    suspend fun setCreditLimit(
        businessId: String,
        customerId: String,
        userId: String,
        creditLimitText: String,
    ): CustomerActionResult {
        // Credit terms require credit.manage, unlike the customers.manage that the other edits
        // use.
        permissionError(businessId, userId, "credit.manage")
            ?.let { return CustomerActionResult.Error(it) }
        // An unparsable value fails here and a negative one on the next line. Zero is accepted
        // and, as the doc comment says, means no limit.
        val limit = Money.parseMinor(creditLimitText)
            ?: return CustomerActionResult.Error("Enter a valid credit limit. Use 0 for no limit.")
        if (limit < 0L) return CustomerActionResult.Error("Credit limit cannot be negative.")
        val customer = customerDao.getOperationalCustomerById(businessId, customerId)
            ?: return CustomerActionResult.Error("Customer not found.")
        // Inactive customers are rejected after the lookup, so an unknown id gets "Customer not
        // found." instead.
        if (!customer.isActive) return CustomerActionResult.Error(
            "Customer is inactive. Reactivate the customer before changing credit terms.",
        )
        val timestamp = System.currentTimeMillis()
        val updated = customer.copy(
            creditLimitMinor = limit,
            updatedAt = timestamp,
            syncState = "PENDING",
        )
        try {
            customerDao.writeCustomerInActiveBranch(
                customer,
                updated,
            )
        } catch (_: Exception) {
            return CustomerActionResult.Error("The credit limit could not be updated.")
        }
        return try {
            auditRepository.log(
                businessId = businessId,
                eventType = "credit.limit_updated",
                eventMessage = "Customer credit limit updated",
                actorUserId = userId,
                actorUsername = runCatching { userDao.getById(userId)?.username }.getOrNull(),
                actionCode = "credit.limit",
                entityType = "customer",
                entityId = customerId,
                metadataJson = """{"creditLimitMinor":$limit}""",
            )
            CloudSyncKickBus.request(businessId)
            CustomerActionResult.CreditLimitUpdated(limit)
        } catch (_: Exception) {
            CustomerActionResult.Error("The credit limit could not be updated.")
        }
    }

    /**
     * Returns null in three cases: the entry is missing, it is not a PAYMENT, or its customer
     * cannot be found.
     */
    suspend fun getPaymentReceipt(
        businessId: String,
        entryId: String,
    ): CustomerPaymentReceiptDetails? {
        val payment = customerDao.getLedgerEntryById(businessId, entryId)
            ?.takeIf { it.entryType == "PAYMENT" } ?: return null
        val customer = customerDao.getCustomerById(businessId, payment.customerId) ?: return null
        return CustomerPaymentReceiptDetails(
            customer = customer,
            entry = payment,
        )
    }

    /**
     * The customer is looked up with getCustomerById, not the operational lookup that the write
     * methods use.
     */
    suspend fun getLastPaymentReceipt(businessId: String): CustomerPaymentReceiptDetails? {
        val payment = customerDao.getLastPaymentEntry(businessId) ?: return null
        val customer = customerDao.getCustomerById(businessId, payment.customerId) ?: return null
        return CustomerPaymentReceiptDetails(
            customer = customer,
            entry = payment,
        )
    }

    /**
     * Records a customer payment against the current outstanding balance. The payment must be
     * positive, use one of the customer-payment methods and not exceed the outstanding balance.
     */
    suspend fun recordPayment(
        businessId: String,
        customerId: String,
        userId: String,
        amountText: String,
        paymentMethod: String,
        note: String,
        referenceText: String = "",
    ): CustomerActionResult {
        // The checks run in a fixed order: permission, method, note and reference lengths after
        // trimming, amount parsing and sign, then the customer checks. So the cheap input errors
        // are reported before any customer data is read.
        permissionError(businessId, userId, "credit.record_payment")
            ?.let { return CustomerActionResult.Error(it) }
        if (paymentMethod !in PaymentMethods.customerPaymentMethods) {
            return CustomerActionResult.Error("Choose a valid payment method.")
        }
        if (note.trim().length > 240) {
            return CustomerActionResult.Error("Payment note is too long (maximum 240 characters).")
        }
        if (referenceText.trim().length > 80) {
            return CustomerActionResult.Error("Payment reference is too long (maximum 80 characters).")
        }
        val amount = Money.parseMinor(amountText)
            ?: return CustomerActionResult.Error("Enter a valid payment amount.")
        if (amount <= 0L) {
            return CustomerActionResult.Error("Payment must be greater than zero.")
        }
        // The preflight row supplies the balance used for validation and for balanceAfterMinor.
        // Example: with a balance of 5000, a payment of 6000 is rejected, while 2000 produces an
        // entry of -2000 with balanceAfterMinor 3000.
        val preflight = customerDao.getOperationalCustomerWithBalance(businessId, customerId)
            ?: return CustomerActionResult.Error("Customer not found.")
        if (!preflight.customer.isActive) {
            return CustomerActionResult.Error(
                "Customer is inactive. Reactivate the customer before recording new credit activity.",
            )
        }
        if (preflight.balanceMinor <= 0L) {
            return CustomerActionResult.Error("This customer has no outstanding balance.")
        }
        if (amount > preflight.balanceMinor) {
            return CustomerActionResult.Error("Payment cannot exceed the outstanding balance.")
        }
        val timestamp = System.currentTimeMillis()
        val paymentId = UUID.randomUUID().toString()
        // With no reference typed, the fallback UUID serves as both referenceId and
        // referenceNumber. It is not the ledger entry id, which is a separate UUID. Typing the same
        // reference twice gives the same referenceNumber.
        val reference = referenceText.trim().ifBlank { paymentId }
        // Payments are stored as negative amounts. loadCreditAccounts depends on this sign to
        // count them under payments.
        val paymentEntry = CustomerLedgerEntryEntity(
            id = UUID.randomUUID().toString(),
            businessId = businessId,
            customerId = customerId,
            entryType = "PAYMENT",
            amountMinor = -amount,
            paymentMethod = paymentMethod,
            referenceType = "CUSTOMER_PAYMENT",
            referenceId = reference,
            note = note.trim().ifBlank { "Customer payment" },
            createdByUserId = userId,
            createdAt = timestamp,
            occurredAt = timestamp,
            referenceNumber = reference,
            balanceAfterMinor = preflight.balanceMinor - amount,
            branchId = preflight.customer.branchId,
        )
        return try {
            // The remaining balance that is reported and logged comes from the entry returned by
            // insertPaymentAgainstCurrentBalance, not from the preflight figure.
            val appliedPayment = customerDao.insertPaymentAgainstCurrentBalance(paymentEntry)
            auditRepository.log(
                businessId = businessId,
                eventType = "credit.payment",
                eventMessage = "Customer payment recorded",
                actorUserId = userId,
                actorUsername = runCatching { userDao.getById(userId)?.username }.getOrNull(),
                actionCode = "customer_payment",
                entityType = "customer",
                entityId = customerId,
                metadataJson = """{"amountMinor":$amount,"remainingBalanceMinor":${appliedPayment.balanceAfterMinor},"paymentMethod":"$paymentMethod"}""",
            )
            CloudSyncKickBus.request(businessId)
            CustomerActionResult.PaymentRecorded(
                amountMinor = amount,
                remainingBalanceMinor = appliedPayment.balanceAfterMinor,
                entryId = appliedPayment.id,
                referenceNumber = reference,
            )
        } catch (e: Exception) {
            // A database message is shown to the user only if it contains one of the three listed
            // phrases, ignoring case. Any other failure, or an exception with no message, gets the
            // generic text.
            val safeDatabaseMessage = e.message?.takeIf { message ->
                listOf("outstanding balance", "inactive", "customer not found")
                    .any { message.contains(it, ignoreCase = true) }
            }
            CustomerActionResult.Error(safeDatabaseMessage ?: "The payment could not be recorded.")
        }
    }
}

/**
 * Holds the output of normalizeCustomerFields. The name is always present and has passed the
 * length checks. Phone, email, address and note are nullable, as the CustomerContract helpers
 * return them.
 */
private data class NormalizedCustomerFields(
    val name: String,
    val phone: String?,
    val email: String?,
    val address: String?,
    val note: String?,
)
