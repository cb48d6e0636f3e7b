/*
 * Builds report, dashboard and trend figures for one business and time range from locally stored
 * rows. loadReport loads the raw rows through loadReportData and builds the filter options from
 * that unfiltered data. It then applies the user's filters and keeps only returns whose financial
 * status is COMPLETED or CANCELLED; every metric and table builder reads this single ReportData.
 * Sales, payment, customer and supplier metrics feed the headline numbers and the profit
 * statement, and the row builders produce the detail tables. loadDashboard reuses loadReport and
 * trims its lists, while loadDashboardTrend queries sales and returns on its own.
 */
package com.evvetro.pos.data.repository

import com.evvetro.pos.data.local.constant.SaleStatuses
import com.evvetro.pos.data.local.dao.AuditDao
import com.evvetro.pos.data.local.dao.CustomerDao
import com.evvetro.pos.data.local.dao.ExpenseDao
import com.evvetro.pos.data.local.dao.SaleDao
import com.evvetro.pos.data.local.dao.SaleReturnDao
import com.evvetro.pos.data.local.dao.SupplierDao
import com.evvetro.pos.data.local.dao.UserDao
import com.evvetro.pos.data.local.entity.AuditLogEntity
import com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity
import com.evvetro.pos.data.local.entity.ExpenseEntity
import com.evvetro.pos.data.local.entity.PurchaseEntity
import com.evvetro.pos.data.local.entity.SaleEntity
import com.evvetro.pos.data.local.entity.SaleItemEntity
import com.evvetro.pos.data.local.entity.SalePaymentEntity
import com.evvetro.pos.data.local.entity.SaleReturnEntity
import com.evvetro.pos.data.local.entity.SaleReturnItemEntity
import com.evvetro.pos.data.local.entity.SupplierLedgerEntryEntity
import com.evvetro.pos.data.local.entity.UserEntity
import com.evvetro.pos.data.local.model.CustomerBalanceRow
import com.evvetro.pos.data.local.model.SupplierBalanceRow
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToLong
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/**
 * Holds no mutable state of its own. Every call reads fresh rows through the DAOs and the
 * inventory repository, so results reflect the database at the time of the call.
 */
@Singleton
class ReportsRepository @Inject constructor(
    private val saleDao: SaleDao,
    private val saleReturnDao: SaleReturnDao,
    private val customerDao: CustomerDao,
    private val expenseDao: ExpenseDao,
    private val supplierDao: SupplierDao,
    private val userDao: UserDao,
    private val inventoryRepository: InventoryRepository,
    private val auditDao: AuditDao
) {
    /**
     * Writes one audit row per export. The format is uppercased in the message text and lowercased
     * in the metadata JSON, and the section name is lowercased to form the entity id. The JSON is
     * built by string interpolation, so the format text is inserted as given.
     */
    suspend fun recordExport(
        businessId: String,
        actorUserId: String?,
        actorUsername: String?,
        format: String,
        section: String,
        rowCount: Int,
    ) {
        // Any exception thrown by the insert is caught and discarded, so a failed audit write
        // never makes the calling export fail.
        runCatching {
            auditDao.insert(
                AuditLogEntity(
                    id = UUID.randomUUID().toString(),
                    businessId = businessId,
                    actorUserId = actorUserId,
                    actorUsername = actorUsername,
                    eventType = "export.report",
                    eventMessage = "$section report exported as ${format.uppercase()}",
                    entityType = "data_export",
                    actionCode = "data_export",
                    entityId = section.lowercase(),
                    metadataJson = "{\"format\":\"${format.lowercase()}\",\"rowCount\":$rowCount}",
                    createdAt = System.currentTimeMillis()
                )
            )
        }
    }

    /**
     * Produces the full report snapshot. The order of steps matters: filter options come from the
     * raw data, filtering comes next, and return canonicalisation comes last. The metric builders
     * below all read the same filteredData and are independent of each other, except that
     * buildPaymentActivity reuses the payment breakdown.
     */
    suspend fun loadReport(
        businessId: String,
        range: ReportRange,
        filters: ReportFilters = ReportFilters()
    ): ReportsSnapshot {
        val rawData = loadReportData(businessId, range)
        // Built before filtering, so the cashier list still shows every user even when a filter
        // has narrowed the sales to one cashier.
        val filterOptions = buildFilterOptions(rawData)
        // Canonicalisation runs after filtering, so a return is dropped for a non-final financial
        // status even when its sale matched the filters.
        val filteredData = canonicalizeAnalyticsData(applyReportFilters(rawData, filters))
        val sales = calculateSalesMetrics(filteredData)
        val paymentBreakdown = buildPaymentBreakdown(filteredData)
        val customers = calculateCustomerMetrics(filteredData)
        val paymentActivity = buildPaymentActivity(filteredData, paymentBreakdown)
        val suppliers = calculateSupplierMetrics(filteredData)
        val customerContribution = buildCustomerContribution(filteredData)
        // The customer list is never narrowed by applyReportFilters, so these counts cover all
        // customers of the business whatever filters are set.
        val activeCustomers = filteredData.customers.count { it.customer.isActive }
        val totalCustomers = filteredData.customers.size
        // Contribution rows for walk-in buyers have a null id and are dropped here. Only customers
        // on the balance list count toward the customer totals below.
        val customerEngagementIds = filteredData.customers.map { it.customer.id }.toHashSet()
        val scopedCustomerContribution = customerContribution.filter {
            val customerId = it.customerId ?: return@filter false
            customerId in customerEngagementIds
        }
        // A customer counts if it had at least one sale or any non-zero net. A customer with only
        // returns in the range therefore counts through a negative net.
        val repeatCustomers = scopedCustomerContribution.count {
            it.saleCount > 0 || it.netSalesMinor != 0L
        }
        // The value held in newCustomers is the summed net sales of listed customers, and
        // returningGrossProfit is their summed gross profit; both go into the snapshot under the
        // customer field names.
        val newCustomers = scopedCustomerContribution.sumOf { it.netSalesMinor }
        val returningGrossProfit = scopedCustomerContribution.sumOf { it.grossProfitMinor }
        // Expense rows that reverse another expense are excluded everywhere below. The remaining
        // rows keep every status.
        val expenses = filteredData.expenses.filter { it.reversalOfExpenseId == null }
        // Only ACTIVE expenses are subtracted, yet expenseTransactionCount uses every non-reversal
        // row, so inactive expenses are counted but not summed.
        val operatingExpenses = expenses
            .filter { it.status.equals("ACTIVE", ignoreCase = true) }
            .sumOf { it.amountMinor }
        // Gross profit already has cost of goods removed. Example: gross profit 5000 and active
        // expenses 1200 give an operating profit of 3800.
        val operatingProfit = sales.estimatedGrossProfitMinor - operatingExpenses
        val netMarginPercent = AnalyticsFinancialContract.percent(operatingProfit, sales.netSalesMinor)
        val expenseRatioPercent = AnalyticsFinancialContract.percent(operatingExpenses, sales.netSalesMinor)
        // Adds the net of every breakdown bucket except CREDIT to debtor repayments. Example: CASH
        // net 8000, MOMO net 3000 and repayments 1500 give 12500.
        val cashTaken = paymentBreakdown
            .filterNot { it.paymentMethod == "CREDIT" }
            .sumOf { it.netMinor } + customers.debtorCollectionsMinor
        // Subtracts money paid out in the range. Example: 12500 taken, 1200 active expenses and
        // 4000 paid to suppliers give 7300.
        val cashExpected = cashTaken - operatingExpenses - suppliers.paymentsMinor
        // The inventory overview is loaded for the whole business with no date bounds, so the
        // stock counts do not change with the range or the filters.
        val inventory = filteredData.inventory
        val businessHealth = AnalyticsTwinContract.businessHealth(
            netSalesMinor = sales.netSalesMinor,
            grossProfitMinor = sales.estimatedGrossProfitMinor,
            operatingProfitMinor = operatingProfit,
            operatingExpensesMinor = operatingExpenses,
            totalProducts = inventory.totalProducts,
            lowStockCount = inventory.lowStockCount,
            outOfStockCount = inventory.outOfStockCount,
            expiredCount = inventory.expiredCount,
            expiringSoonCount = inventory.expiringSoonCount,
            activeCustomerCount = activeCustomers,
            totalCustomerCount = totalCustomers
        )
        // estimatedOperatingProfitMinor and operatingProfitMinor receive the same value. The
        // average net sale divides net sales by the number of filtered sales. The contribution
        // list is cut to its first 10 entries only here.
        return ReportsSnapshot(
            range = range,
            grossSalesMinor = sales.grossSalesMinor,
            discountsMinor = sales.discountsMinor,
            refundedNetSalesMinor = sales.refundedNetSalesMinor,
            cancelledNetSalesMinor = sales.cancelledNetSalesMinor,
            refundsMinor = sales.refundsMinor,
            cancellationsMinor = sales.cancellationsMinor,
            netSalesMinor = sales.netSalesMinor,
            netCostMinor = sales.netCostMinor,
            transactionCount = filteredData.sales.size,
            averageNetSaleMinor = AnalyticsFinancialContract.averageMinor(sales.netSalesMinor, filteredData.sales.size),
            estimatedGrossProfitMinor = sales.estimatedGrossProfitMinor,
            operatingExpensesMinor = operatingExpenses,
            estimatedOperatingProfitMinor = operatingProfit,
            operatingProfitMinor = operatingProfit,
            profitMarginPercent = netMarginPercent,
            expenseRatioPercent = expenseRatioPercent,
            trackedCashInflowMinor = cashTaken,
            trackedOperatingCashFlowMinor = cashExpected,
            expenseTransactionCount = expenses.size,
            supplierPurchasesMinor = suppliers.purchasesMinor,
            supplierPurchaseCount = filteredData.purchases.size,
            supplierPaymentsMinor = suppliers.paymentsMinor,
            outstandingCreditorsMinor = suppliers.outstandingMinor,
            creditorCount = suppliers.creditorCount,
            unitsSold = sales.unitsSold,
            unitsReturned = sales.unitsReturned,
            netUnitsSold = sales.unitsSold - sales.unitsReturned,
            creditSalesMinor = customers.creditSalesMinor,
            debtorCollectionsMinor = customers.debtorCollectionsMinor,
            outstandingDebtMinor = customers.outstandingMinor,
            debtorCount = customers.debtorCount,
            activeCustomerCount = activeCustomers,
            totalCustomerCount = totalCustomers,
            customersWithSales = repeatCustomers,
            customerNetSalesMinor = newCustomers,
            customerGrossProfitMinor = returningGrossProfit,
            inventoryCostValueMinor = inventory.totalCostValueMinor,
            inventoryRetailValueMinor = inventory.totalRetailValueMinor,
            lowStockCount = inventory.lowStockCount,
            outOfStockCount = inventory.outOfStockCount,
            expiredCount = inventory.expiredCount,
            expiringSoonCount = inventory.expiringSoonCount,
            trackedProducts = inventory.trackedProducts,
            totalProducts = inventory.totalProducts,
            paymentBreakdown = paymentBreakdown,
            paymentActivity = paymentActivity,
            topProducts = buildTopProducts(filteredData),
            cashierPerformance = buildCashierPerformance(filteredData),
            expenseCategories = buildExpenseCategories(expenses),
            supplierPurchasesBySupplier = suppliers.purchasePerformance,
            customerContribution = customerContribution.take(10),
            analyticsHealth = businessHealth,
            analyticsTrend = buildAnalyticsTrend(filteredData, range),
            recentActivity = buildRecentActivity(filteredData),
            transactions = buildTransactionRows(filteredData),
            itemPerformance = buildItemPerformanceRows(filteredData),
            inventoryRows = buildInventoryRows(filteredData),
            creditRows = buildCreditRows(filteredData),
            supplierRows = buildSupplierRows(filteredData),
            returnRows = buildReturnRows(filteredData),
            expenseRows = buildExpenseRows(filteredData),
            profitBreakdown = buildProfitBreakdown(
                sales = sales,
                operatingExpensesMinor = operatingExpenses
            ),
            filterOptions = filterOptions
        )
    }

    /**
     * Loads every source list once. Sales, items, payments, returns, ledgers, expenses and
     * purchases use the half-open range [startInclusive, endExclusive). Balances, users, inventory
     * and the four all-prefixed lookups cover the whole business, so a return in the range can
     * still reach a parent sale created before the range starts.
     */
    private suspend fun loadReportData(businessId: String, range: ReportRange): ReportData {
        val startInclusive = range.startInclusive
        val endExclusive = range.endExclusive
        // The three range queries are run separately, so each item and payment list is bounded by
        // its own range query rather than derived from the sales list.
        val sales = saleDao.getSalesInRange(businessId, startInclusive, endExclusive)
        val saleItems = saleDao.getSaleItemsInRange(businessId, startInclusive, endExclusive)
        val salePayments = saleDao.getPaymentsInRange(businessId, startInclusive, endExclusive)
        val returns = saleReturnDao.getReturnsInRange(businessId, startInclusive, endExclusive)
        val returnItems = saleReturnDao.getReturnItemsInRange(businessId, startInclusive, endExclusive)
        val customerLedger = customerDao.getLedgerInRange(businessId, startInclusive, endExclusive)
        val expenses = expenseDao.getExpensesInRange(businessId, startInclusive, endExclusive)
        val purchases = supplierDao.getPurchasesInRange(businessId, startInclusive, endExclusive)
        val supplierLedger = supplierDao.getLedgerInRange(businessId, startInclusive, endExclusive)
        val suppliers = supplierDao.getSuppliersWithBalances(businessId)
        val customers = customerDao.getCustomersWithBalances(businessId)
        val users = userDao.getUsers(businessId)
        val inventory = inventoryRepository.loadOverview(businessId)
        // A lookup of every sale by id. Returns use it to find their parent sale's customer,
        // cashier, payment method and number.
        val salesById = saleDao.getAllSales(businessId).associateBy { it.id }
        // A lookup of every sale item by id. It supplies unit costs when a sale or return row has
        // no stored cost.
        val saleItemsById = saleDao.getAllSaleItems(businessId).associateBy { it.id }
        // Payments of every sale, grouped by sale id. Split payments are prorated from these rows,
        // not from the range-limited salePayments list.
        val allPaymentsBySaleId = saleDao.getAllPayments(businessId).groupBy { it.saleId }
        // Returns of every sale, grouped by sale id, whatever their status. Sale status is
        // resolved from these, not from the canonicalised list.
        val allReturnsBySaleId = saleReturnDao.getAllReturns(businessId).groupBy { it.saleId }
        return ReportData(
            sales = sales,
            saleItems = saleItems,
            salePayments = salePayments,
            returns = returns,
            returnItems = returnItems,
            customerLedger = customerLedger,
            expenses = expenses,
            purchases = purchases,
            supplierLedger = supplierLedger,
            suppliers = suppliers,
            customers = customers,
            users = users,
            inventory = inventory,
            allSalesById = salesById,
            allSaleItemsById = saleItemsById,
            allPaymentsBySaleId = allPaymentsBySaleId,
            allReturnsBySaleId = allReturnsBySaleId,
            untrackedProductIds = inventoryRepository.untrackedProductIds(businessId)
        )
    }

    /**
     * Narrows the sales-side lists to the filters. Customers, expenses, purchases, suppliers,
     * supplier ledger and inventory are passed through unchanged. When the filters are empty the
     * data is returned as it is.
     */
    private fun applyReportFilters(data: ReportData, filters: ReportFilters): ReportData {
        if (filters.isEmpty) return data
        // Cashier matching compares display names, ignoring case, not user ids. Any id with no
        // user entry is treated as the name "Cashier".
        val userNameById = data.users.associate { it.id to it.displayName }
        val filteredSales = data.sales.filter { sale ->
            saleMatches(filters, userNameById, data, sale)
        }
        // The ids of the kept sales bound the items and payments below.
        val filteredSaleIds = filteredSales.map { it.id }.toHashSet()
        // A return is kept when its parent sale passes saleMatches. When the parent sale is
        // unknown, the return is kept only if no cashier or payment filter is set, so a status
        // filter alone does not remove it.
        val filteredReturns = data.returns.filter { returned ->
            data.allSalesById[returned.saleId]?.let { sale ->
                saleMatches(filters, userNameById, data, sale)
            } ?: (filters.cashierName.isBlank() && filters.paymentMethod.isBlank())
        }
        // The ids of the kept returns bound the return items.
        val filteredReturnIds = filteredReturns.map { it.id }.toHashSet()
        return data.copy(
            sales = filteredSales,
            saleItems = data.saleItems.filter { it.saleId in filteredSaleIds },
            salePayments = data.salePayments.filter { payment ->
                payment.saleId in filteredSaleIds &&
                    (filters.paymentMethod.isBlank() || filters.paymentMethod == "SPLIT" || payment.paymentMethod.equals(filters.paymentMethod, ignoreCase = true))
            },
            returns = filteredReturns,
            returnItems = data.returnItems.filter { it.returnId in filteredReturnIds },
            customerLedger = data.customerLedger.filter { entry ->
                val cashierMatches = filters.cashierName.isBlank() ||
                    (userNameById[entry.createdByUserId] ?: "Cashier").equals(filters.cashierName, ignoreCase = true)
                // The safe call returns null for a missing method, and comparing null to true
                // gives false.
                val methodMatches = filters.paymentMethod.isBlank() ||
                    entry.paymentMethod?.equals(filters.paymentMethod, ignoreCase = true) == true
                cashierMatches && methodMatches
            }
        )
    }

    /**
     * A sale must pass all three tests: cashier, payment method and resolved status. A blank
     * filter value passes its test.
     */
    private fun saleMatches(
        filters: ReportFilters,
        userNameById: Map<String, String>,
        data: ReportData,
        sale: SaleEntity
    ): Boolean {
        // Unknown cashier ids fall back to "Cashier", the same fallback used in
        // applyReportFilters.
        val cashierMatches = filters.cashierName.isBlank() ||
            (userNameById[sale.cashierUserId] ?: "Cashier").equals(filters.cashierName, ignoreCase = true)
        // Uses the sale's full payment history, not the filtered payment list.
        val payments = data.allPaymentsBySaleId[sale.id].orEmpty()
        // SPLIT matches when the payment rows carry more than one distinct method string, compared
        // with case, or when the sale itself is marked SPLIT. Any other method matches a payment
        // row ignoring case. The sale's own method is consulted only when it has no payment rows.
        val methodMatches = filters.paymentMethod.isBlank() || when (filters.paymentMethod) {
            "SPLIT" -> payments.map { it.paymentMethod }.distinct().size > 1 || sale.paymentMethod == "SPLIT"
            else -> payments.any { it.paymentMethod.equals(filters.paymentMethod, ignoreCase = true) } ||
                (payments.isEmpty() && sale.paymentMethod.equals(filters.paymentMethod, ignoreCase = true))
        }
        // Every stored return of the sale is used, of any financial status. A pending return can
        // therefore change the status this filter sees.
        val saleReturns = data.allReturnsBySaleId[sale.id].orEmpty()
        val resolvedStatus = resolvedSaleStatus(sale, saleReturns)
        // The filter value is uppercased before comparing. REFUNDED also accepts every status that
        // SaleStatuses.isPartiallyReturned accepts. Other values must equal the resolved status
        // exactly.
        val statusMatches = when (filters.status.uppercase()) {
            "" -> true
            "REFUNDED" -> resolvedStatus == "REFUNDED" || SaleStatuses.isPartiallyReturned(resolvedStatus)
            else -> resolvedStatus == filters.status.uppercase()
        }
        return cashierMatches && methodMatches && statusMatches
    }

    /**
     * Keeps a return only when its trimmed, uppercased financial status is COMPLETED or CANCELLED,
     * and drops the items of every other return. Example: " completed " is kept and "PENDING" is
     * dropped. All metrics after this point see only these returns.
     */
    private fun canonicalizeAnalyticsData(data: ReportData): ReportData {
        val canonicalReturns = data.returns.filter { returned ->
            val status = returned.financialStatus.trim().uppercase()
            status == "COMPLETED" || status == "CANCELLED"
        }
        val canonicalReturnIds = canonicalReturns.map { it.id }.toHashSet()
        return data.copy(
            returns = canonicalReturns,
            returnItems = data.returnItems.filter { it.returnId in canonicalReturnIds }
        )
    }

    /**
     * Net merchandise value of a sale. Example: subtotal 12000 with discount 2000 gives 10000.
     */
    private fun saleNetMerchandiseMinor(sale: SaleEntity): Long = sale.subtotalMinor - sale.discountMinor

    /**
     * Uses the sale's stored total cost unless it is zero. Otherwise it sums quantity × unit cost
     * over the sale's items, rounding each line. Example: 2.5 × 400 and 1 × 333 give 1000 + 333 =
     * 1333. The fallback scans every sale item of the business on each call.
     */
    private fun saleCostMinor(data: ReportData, sale: SaleEntity): Long =
        sale.totalCostMinor.takeIf { it != 0L }
            ?: data.allSaleItemsById.values
                .filter { it.saleId == sale.id }
                .sumOf { (it.quantity * it.unitCostMinor).roundToLong() }

    /**
     * The lines of one return, taken from the canonicalised and filtered return items. This is a
     * linear scan per call.
     */
    private fun reversalItems(
        data: ReportData,
        returned: SaleReturnEntity
    ) = data.returnItems.filter { it.returnId == returned.id }

    /**
     * Line values are preferred and the return header is used only when the return has no lines.
     * Example: lines (3000 − 500) and (1000 − 0) give 3500 whatever the header says.
     */
    private fun reversalNetMerchandiseMinor(data: ReportData, returned: SaleReturnEntity): Long {
        val lines = reversalItems(data, returned)
        return if (lines.isNotEmpty()) lines.sumOf { it.subtotalMinor - it.discountMinor }
        else returned.subtotalMinor - returned.discountMinor
    }

    /**
     * The amount given back to the customer: the sum of the lines' refundMinor, or the header
     * refund amount when there are no lines.
     */
    private fun reversalCustomerAmountMinor(data: ReportData, returned: SaleReturnEntity): Long {
        val lines = reversalItems(data, returned)
        return if (lines.isNotEmpty()) lines.sumOf { it.refundMinor }
        else returned.refundAmountMinor
    }

    /**
     * Cost is reversed only when the goods go back to stock or the product is untracked. A
     * non-zero stored line cost wins. Without one, untracked products reverse nothing, and tracked
     * ones use quantity × the original sale item's unit cost. Example: 2 units of an item costing
     * 450 reverse 900. A missing sale item gives 0.
     */
    private fun reversalItemCostMinor(data: ReportData, row: SaleReturnItemEntity): Long {
        val untracked = row.productId in data.untrackedProductIds
        if (!row.returnToStock && !untracked) return 0L
        return row.costMinor.takeIf { it != 0L }
            ?: if (untracked) 0L else data.allSaleItemsById[row.saleItemId]
                ?.let { (row.quantity * it.unitCostMinor).roundToLong() }
                ?: 0L
    }

    /**
     * A return with no lines reverses no cost, even though its header still reduces net sales.
     */
    private fun reversalCostMinor(data: ReportData, returned: SaleReturnEntity): Long =
        reversalItems(data, returned).sumOf { reversalItemCostMinor(data, it) }

    /**
     * A return counts as a cancellation if either its type is CANCEL or its financial status is
     * CANCELLED, both ignoring case.
     */
    private fun isCancellation(returned: SaleReturnEntity): Boolean =
        returned.returnType.equals("CANCEL", ignoreCase = true) ||
            returned.financialStatus.equals("CANCELLED", ignoreCase = true)

    /**
     * The checks run in order: a cancelled sale, then any cancelling return, then the summed
     * header refund amounts against the sale total. Example: with a total of 10000, refunds of 0
     * give COMPLETED, 4000 give PARTIALLY_RETURNED, and 10000 or more give REFUNDED.
     */
    private fun resolvedSaleStatus(
        sale: SaleEntity,
        returns: List<SaleReturnEntity>
    ): String = when {
        sale.status.equals("CANCELLED", ignoreCase = true) -> "CANCELLED"
        returns.any { isCancellation(it) } -> "CANCELLED"
        returns.sumOf { it.refundAmountMinor } <= 0L -> "COMPLETED"
        returns.sumOf { it.refundAmountMinor } >= sale.totalMinor -> "REFUNDED"
        else -> "PARTIALLY_RETURNED"
    }

    /**
     * Splits returns into refunds and cancellations. For each group it computes two values: the
     * merchandise value, which is removed from sales, and the amount given back to customers,
     * which is reported as refunds and cancellations. Operating expenses are passed as zero, so
     * these metrics stop at gross profit and loadReport subtracts expenses itself.
     */
    private fun calculateSalesMetrics(data: ReportData): SalesMetrics {
        val grossSales = data.sales.sumOf { it.subtotalMinor }
        val grossDiscounts = data.sales.sumOf { it.discountMinor }
        val refundReversals = data.returns.filterNot { isCancellation(it) }
        val cancellations = data.returns.filter(::isCancellation)
        val refunds = refundReversals.sumOf { reversalNetMerchandiseMinor(data, it) }
        val cancelled = cancellations.sumOf { reversalNetMerchandiseMinor(data, it) }
        val refundCash = refundReversals.sumOf { reversalCustomerAmountMinor(data, it) }
        val cancelledCash = cancellations.sumOf { reversalCustomerAmountMinor(data, it) }
        val grossCost = data.sales.sumOf { saleCostMinor(data, it) }
        // Reversed cost covers both refunds and cancellations, using the per-line rules of
        // reversalItemCostMinor.
        val reversalCost = data.returns.sumOf { reversalCostMinor(data, it) }
        val financials = AnalyticsFinancialContract.build(
            grossSalesMinor = grossSales,
            discountsMinor = grossDiscounts,
            refundedSalesMinor = refunds,
            cancelledSalesMinor = cancelled,
            grossCostMinor = grossCost,
            reversedCostMinor = reversalCost,
            operatingExpensesMinor = 0L
        )
        return SalesMetrics(
            grossSalesMinor = financials.grossSalesMinor,
            discountsMinor = financials.discountsMinor,
            refundedNetSalesMinor = financials.refundedSalesMinor,
            cancelledNetSalesMinor = financials.cancelledSalesMinor,
            refundsMinor = refundCash,
            cancellationsMinor = cancelledCash,
            netSalesMinor = financials.netSalesMinor,
            netCostMinor = financials.netCostMinor,
            estimatedGrossProfitMinor = financials.grossProfitMinor,
            unitsSold = data.saleItems.sumOf { it.quantity },
            unitsReturned = data.returnItems.sumOf { it.quantity }
        )
    }

    /**
     * Assigns each sale's total to the five collection buckets. A sale with no payment rows goes
     * wholly to the bucket of its own method. A split sale is prorated by payment share. Example:
     * a total of 10000 with CASH 3000 and MOMO 2000 recorded gives CASH 6000 and MOMO 4000.
     * Returns are prorated the same way through their parent sale's payments. Sums are kept as
     * doubles and rounded once per bucket.
     */
    private fun buildPaymentBreakdown(data: ReportData): List<PaymentBreakdown> {
        val methods = reportCollectionMethods()
        return methods.mapNotNull { method ->
            var transactionCount = 0
            val grossMinor = data.sales.fold(0.0) { total, sale ->
                val splits = data.allPaymentsBySaleId[sale.id].orEmpty()
                if (splits.isEmpty()) {
                    // A sale in another bucket is skipped without being counted.
                    if (collectionBucket(sale.paymentMethod) != method) return@fold total
                    transactionCount++
                    total + sale.totalMinor.toDouble()
                } else {
                    val saleTotal = splits.sumOf { it.amountMinor }
                    val methodAmount = splits
                        .filter { collectionBucket(it.paymentMethod) == method }
                        .sumOf { it.amountMinor }
                    // Skips sales with no share in this bucket. Also skips sales whose payment
                    // rows sum to zero or less, which keeps the proration free of division by
                    // zero.
                    if (methodAmount <= 0L || saleTotal <= 0L) return@fold total
                    transactionCount++
                    total + sale.totalMinor.toDouble() * methodAmount.toDouble() / saleTotal.toDouble()
                }
            }
            val returnedMinor = data.returns.fold(0.0) { total, returned ->
                val splits = data.allPaymentsBySaleId[returned.saleId].orEmpty()
                if (splits.isEmpty()) {
                    // Without payment rows the parent sale's own method decides the bucket. A
                    // return whose parent sale is unknown adds nothing.
                    val parentSale = data.allSalesById[returned.saleId] ?: return@fold total
                    total + if (collectionBucket(parentSale.paymentMethod) == method)
                        reversalCustomerAmountMinor(data, returned).toDouble() else 0.0
                } else {
                    val saleTotal = splits.sumOf { it.amountMinor }
                    val methodAmount = splits
                        .filter { collectionBucket(it.paymentMethod) == method }
                        .sumOf { it.amountMinor }
                    // A return whose parent sale's payments sum to zero or less, or whose sale has
                    // no share in this bucket, adds nothing.
                    if (saleTotal <= 0L || methodAmount <= 0L) total
                    else total + reversalCustomerAmountMinor(data, returned).toDouble() *
                        methodAmount.toDouble() / saleTotal.toDouble()
                }
            }
            // Rounding the doubles once per bucket keeps the per-sale fractions of split payments
            // from being lost.
            val netPaidMinor = grossMinor.roundToLong()
            val reversedMinor = returnedMinor.roundToLong()
            // A bucket is listed only if at least one sale reached it or it has a positive
            // reversal. Rows keep the order of reportCollectionMethods.
            PaymentBreakdown(
                paymentMethod = method,
                transactionCount = transactionCount,
                grossMinor = netPaidMinor,
                reversedMinor = reversedMinor,
                netMinor = netPaidMinor - reversedMinor
            ).takeIf { it.transactionCount > 0 || it.reversedMinor > 0L }
        }
    }

    /**
     * The fixed bucket order of the breakdown. CREDIT is not in this list, so credit portions of
     * sales never get a breakdown row.
     */
    private fun reportCollectionMethods(): List<String> =
        listOf("CASH", "MOMO", "CARD", "BANK_TRANSFER", "OTHER")

    /**
     * Trims and uppercases the method and maps known aliases to a bucket. Null and unknown text go
     * to OTHER. Example: " pos " becomes CARD and "mobile money" becomes MOMO.
     */
    private fun collectionBucket(raw: String?): String {
        val normalized = raw?.trim()?.uppercase() ?: return "OTHER"
        return when (normalized) {
            "CASH" -> "CASH"
            "MOMO", "MOBILE MONEY", "MOBILEMONEY" -> "MOMO"
            "CARD", "POS" -> "CARD"
            "BANK_TRANSFER", "BANK TRANSFER", "BANK", "TRANSFER" -> "BANK_TRANSFER"
            "STORE_CREDIT", "STORE CREDIT", "CREDIT" -> "CREDIT"
            else -> "OTHER"
        }
    }

    /**
     * Credit sales are positive CREDIT_SALE ledger entries that either have no sale or belong to a
     * kept sale. Repayments are negative PAYMENT entries counted as positive amounts. Outstanding
     * debt comes from current balances with negatives floored at zero. Example: balances 500, −200
     * and 0 give 500 outstanding and one debtor.
     */
    private fun calculateCustomerMetrics(data: ReportData): CustomerMetrics {
        val saleIds = data.sales.map { it.id }.toHashSet()
        val credit = data.customerLedger.filter { it.entryType == "CREDIT_SALE" && it.amountMinor > 0L && (it.saleId == null || it.saleId in saleIds) }.sumOf { it.amountMinor }
        val repayments = data.customerLedger.filter { it.entryType == "PAYMENT" && it.amountMinor < 0L }.sumOf { abs(it.amountMinor) }
        val outstanding = data.customers.sumOf { it.balanceMinor.coerceAtLeast(0L) }
        val debtors = data.customers.count { it.balanceMinor > 0L }
        // Built by position, so the argument order must follow the CustomerMetrics fields.
        return CustomerMetrics(credit, repayments, outstanding, debtors)
    }

    /**
     * Lists one sale_collection row per breakdown bucket with its net amount, then credit
     * repayments grouped by collection bucket, then one credit_issued row if any credit was
     * issued. Rows are ordered by that group, then by total descending, then by method name.
     */
    private fun buildPaymentActivity(data: ReportData, saleCollections: List<PaymentBreakdown>): List<ReportPaymentActivityRow> {
        val rows = mutableListOf<ReportPaymentActivityRow>()
        saleCollections.forEach { row ->
            rows += ReportPaymentActivityRow("sale_collection", row.paymentMethod, row.transactionCount, row.netMinor)
        }
        // Unlike the breakdown, repayments here may land in the CREDIT bucket, because they are
        // grouped straight through collectionBucket.
        data.customerLedger
            .filter { it.entryType == "PAYMENT" && it.amountMinor < 0L }
            .groupBy { collectionBucket(it.paymentMethod) }
            .forEach { (method, entries) ->
                rows += ReportPaymentActivityRow("credit_repayment", method, entries.size, entries.sumOf { abs(it.amountMinor) })
            }
        val saleIds = data.sales.map { it.id }.toHashSet()
        // Uses the same credit-sale rule as calculateCustomerMetrics, so the credit_issued total
        // equals creditSalesMinor.
        val creditIssued = data.customerLedger.filter { it.entryType == "CREDIT_SALE" && it.amountMinor > 0L && (it.saleId == null || it.saleId in saleIds) }
        if (creditIssued.isNotEmpty()) {
            rows += ReportPaymentActivityRow("credit_issued", "CREDIT", creditIssued.size, creditIssued.sumOf { it.amountMinor })
        }
        return rows.sortedWith(compareBy<ReportPaymentActivityRow> { row ->
            when (row.summaryType) {
                "sale_collection" -> 0
                "credit_repayment" -> 1
                else -> 2
            }
        }.thenByDescending { it.totalMinor }.thenBy { it.paymentMethod })
    }

    /**
     * Customers who are not on the list are grouped under the null key, which is shown as "Walk-in
     * Customer". Returns are attributed through the parent sale's customer. Gross profit is net
     * sales minus net cost. Example: net sales of 12000 − 2000 with cost 7000 − 1000 give 10000 −
     * 6000 = 4000. Every customer is kept; the caller keeps only the top 10 for display.
     */
    private fun buildCustomerContribution(data: ReportData): List<CustomerContributionPerformance> {
        val customerNameById = data.customers.associate { it.customer.id to it.customer.name }
        val knownCustomerIds = customerNameById.keys

        // Sales and returns of unknown customers are grouped under the walk-in bucket.
        fun canonicalCustomerId(customerId: String?): String? =
            customerId?.takeIf { it in knownCustomerIds }

        val saleGroups = data.sales.groupBy { canonicalCustomerId(it.customerId) }
        // A return whose parent sale is unknown has a null customer id and joins the walk-in
        // bucket.
        val returnGroups = data.returns.groupBy { returned -> canonicalCustomerId(data.allSalesById[returned.saleId]?.customerId) }
        // The keys are the union of customers with sales and customers with returns in the data.
        // Rows are sorted by net sales, then gross profit, both descending, then by lowercase
        // name.
        return (saleGroups.keys + returnGroups.keys).toSet().map { customerId ->
            val customerSales = saleGroups[customerId].orEmpty()
            val customerReturns = returnGroups[customerId].orEmpty()
            // Both terms use net merchandise values, so discounts are excluded from sales and from
            // returns alike.
            val netSales = customerSales.sumOf { saleNetMerchandiseMinor(it) } -
                customerReturns.sumOf { reversalNetMerchandiseMinor(data, it) }
            val grossProfit = customerSales.sumOf { saleCostMinor(data, it) }
                .let { gross -> netSales - (gross - customerReturns.sumOf { reversalCostMinor(data, it) }) }
            if (customerSales.isEmpty() && customerReturns.isEmpty() && netSales == 0L) return@map null
            CustomerContributionPerformance(
                customerId = customerId,
                customerName = customerId?.let { customerNameById[it] } ?: "Walk-in Customer",
                saleCount = customerSales.size,
                netSalesMinor = netSales,
                grossProfitMinor = grossProfit
            )
        }.filterNotNull().sortedWith(
            compareByDescending<CustomerContributionPerformance> { it.netSalesMinor }
                .thenByDescending { it.grossProfitMinor }
                .thenBy { it.customerName.lowercase() }
        )
    }

    /**
     * Takes the expense list that already excludes reversal entries. The count includes every
     * status, but the total sums only ACTIVE rows. Categories are sorted by that total,
     * descending.
     */
    private fun buildExpenseCategories(expenses: List<ExpenseEntity>): List<ExpenseCategoryPerformance> =
        expenses.groupBy { it.categoryName }.map { (categoryName, items) ->
            ExpenseCategoryPerformance(categoryName, items.size, items.filter { it.status.equals("ACTIVE", ignoreCase = true) }.sumOf { it.amountMinor })
        }.sortedByDescending { it.totalMinor }

    /**
     * Supplier payments are negative PAYMENT ledger entries, counted as positive amounts.
     * Purchases sum their totals. Outstanding is the sum of positive current balances, and the
     * creditor count is the number of suppliers with a positive balance.
     */
    private fun calculateSupplierMetrics(data: ReportData): SupplierMetrics {
        val payments = data.supplierLedger.filter { it.entryType == "PAYMENT" && it.amountMinor < 0L }.sumOf { abs(it.amountMinor) }
        val purchases = data.purchases.sumOf { it.totalMinor }
        val outstanding = data.suppliers.sumOf { it.balanceMinor.coerceAtLeast(0L) }
        val suppliersWithBalance = data.suppliers.count { it.balanceMinor > 0L }
        val supplierPurchases = buildSupplierPurchasePerformance(data.purchases, data.suppliers)
        return SupplierMetrics(
            purchasesMinor = purchases,
            paymentsMinor = payments,
            outstandingMinor = outstanding,
            creditorCount = suppliersWithBalance,
            purchasePerformance = supplierPurchases
        )
    }

    /**
     * The bucket size is picked from the full range length in whole days: 2 or less gives 4-hour
     * buckets, 45 or less gives days, and anything longer gives months. Example: a 30-day range is
     * daily and a 90-day range is monthly. Buckets stop at the current time, so a range that ends
     * in the future gets no empty future points.
     */
    private fun buildAnalyticsTrend(
        data: ReportData,
        range: ReportRange
    ): List<AnalyticsTrendPoint> {
        // Caps the end at one millisecond past now, so a sale made in the current millisecond
        // still falls inside the last half-open bucket.
        val effectiveEnd = min(range.endExclusive, System.currentTimeMillis() + 1L)
        // A range that starts after now produces no points.
        if (effectiveEnd <= range.startInclusive) return emptyList()

        // Integer division over the whole range, not the capped one. Example: a 24-hour range
        // gives 1, and a range shorter than a day is raised to 1.
        val spanDays = ((range.endExclusive - range.startInclusive) / 86_400_000L).coerceAtLeast(1L)
        // Net merchandise value per sale is computed once here and reused by every bucket.
        val salesBySaleId = data.sales.associate { sale -> sale.id to saleNetMerchandiseMinor(sale) }

        // Each bucket is half-open, [start, end). Sales are placed by createdAt and returns by
        // occurredAt, and the net is sales minus returned merchandise. Each call scans every sale
        // and return.
        fun point(start: Long, end: Long, label: String): AnalyticsTrendPoint {
            val saleRows = data.sales.filter { it.createdAt >= start && it.createdAt < end }
            val returnRows = data.returns.filter { it.occurredAt >= start && it.occurredAt < end }
            val salesNet = saleRows.sumOf { salesBySaleId[it.id] ?: 0L }
            val returnsNet = returnRows.sumOf { reversalNetMerchandiseMinor(data, it) }
            return AnalyticsTrendPoint(
                start = start,
                label = label,
                netSalesMinor = salesNet - returnsNet,
                transactionCount = saleRows.size,
                reversalCount = returnRows.size
            )
        }

        return when {
            spanDays <= 2 -> {
                // The hour pattern with a marker, lowercased. In an English locale 16:00 is
                // labelled "4pm".
                val label = SimpleDateFormat("ha", Locale.getDefault())
                // Hours elapsed are rounded up. At 10:30 after a midnight start that gives 11
                // hours, so (11 + 3) / 4 = 3 buckets: 00–04, 04–08 and 08–10:30. Every started
                // 4 hours of the range gets its own bucket.
                val totalHours = ((effectiveEnd - range.startInclusive + 3_599_999L) / 3_600_000L)
                    .coerceAtLeast(1L)
                val bucketHours = (((totalHours + 3L) / 4L).toInt()).coerceAtLeast(1)
                buildList {
                    // Bucket i starts i × 4 hours after the range start. Its end is capped at the
                    // effective end, so the last bucket can be shorter.
                    repeat(bucketHours) { index ->
                        val start = Calendar.getInstance().apply {
                            timeInMillis = range.startInclusive
                            add(Calendar.HOUR_OF_DAY, index * 4)
                        }.timeInMillis
                        val end = Calendar.getInstance().apply {
                            timeInMillis = start
                            add(Calendar.HOUR_OF_DAY, 4)
                        }.timeInMillis.coerceAtMost(effectiveEnd)
                        add(point(start, end, label.format(Date(start)).lowercase(Locale.getDefault())))
                    }
                }
            }
            // Steps one calendar day at a time from the range start. The last day ends at the
            // effective end, so the current day's bucket stops at now.
            spanDays <= 45 -> {
                val label = SimpleDateFormat("d MMM", Locale.getDefault())
                buildList {
                    var start = range.startInclusive
                    // Each loop starts at the previous end. Because of the cap, end reaches
                    // effectiveEnd on the last step and the loop stops.
                    while (start < effectiveEnd) {
                        val end = Calendar.getInstance()
                            .apply { timeInMillis = start; add(Calendar.DAY_OF_MONTH, 1) }
                            .timeInMillis
                            .coerceAtMost(effectiveEnd)
                        add(point(start, end, label.format(Date(start))))
                        start = end
                    }
                }
            }
            else -> {
                val label = SimpleDateFormat("MMM", Locale.getDefault())
                buildList {
                    // The cursor is moved back to midnight on the first of the range's starting
                    // month, so later buckets line up with calendar months.
                    val cursor = Calendar.getInstance().apply {
                        timeInMillis = range.startInclusive
                        set(Calendar.DAY_OF_MONTH, 1)
                        set(Calendar.HOUR_OF_DAY, 0)
                        set(Calendar.MINUTE, 0)
                        set(Calendar.SECOND, 0)
                        set(Calendar.MILLISECOND, 0)
                    }
                    while (cursor.timeInMillis < effectiveEnd) {
                        // The first bucket starts at the range start, not the month start, so
                        // sales before the range are never counted.
                        val start = maxOf(range.startInclusive, cursor.timeInMillis)
                        val end = Calendar.getInstance()
                            .apply { timeInMillis = cursor.timeInMillis; add(Calendar.MONTH, 1) }
                            .timeInMillis
                            .coerceAtMost(effectiveEnd)
                        add(point(start, end, label.format(Date(start))))
                        // Moving the cursor to the end gives the next month's first day. When the
                        // end was capped, the loop condition ends the walk.
                        cursor.timeInMillis = end
                    }
                }
            }
        }
    }

    /**
     * Groups purchases by supplier id. The name comes from the balance list, then from the first
     * purchase's stored name, then falls back to "Supplier". Rows are sorted by total, descending,
     * then by lowercase name.
     */
    private fun buildSupplierPurchasePerformance(
        purchases: List<PurchaseEntity>,
        suppliers: List<SupplierBalanceRow>
    ): List<SupplierPurchasePerformance> {
        val supplierNameById = suppliers.associate { it.supplier.id to it.supplier.name }
        return purchases.groupBy { it.supplierId }
            .map { (supplierId, supplierPurchases) ->
                SupplierPurchasePerformance(
                    supplierId = supplierId,
                    supplierName = supplierNameById[supplierId] ?: supplierPurchases.firstOrNull()?.supplierName ?: "Supplier",
                    purchaseCount = supplierPurchases.size,
                    totalMinor = supplierPurchases.sumOf { it.totalMinor }
                )
            }
            .sortedWith(compareByDescending<SupplierPurchasePerformance> { it.totalMinor }.thenBy { it.supplierName.lowercase() })
    }

    /**
     * Covers every product that appears in sold or returned lines. Products are ranked by net
     * units, then net sales, both descending, then by name in the root locale, and only the first
     * 8 are kept. The name comes from inventory when it is not blank.
     */
    private fun buildTopProducts(
        data: ReportData
    ): List<TopProductPerformance> {
        val salesByProduct = data.saleItems.groupBy { it.productId }
        val returnsByProduct = data.returnItems.groupBy { it.productId }
        val inventoryProductsById = data.inventory.products.associate { it.product.id to it.product.name }
        return (salesByProduct.keys + returnsByProduct.keys)
            .toSet()
            .map { productId ->
                topProductPerformance(
                    productId = productId,
                    preferredName = inventoryProductsById[productId],
                    sold = salesByProduct[productId].orEmpty(),
                    returned = returnsByProduct[productId].orEmpty()
                )
            }
            .sortedWith(
                compareByDescending<TopProductPerformance> { it.netUnitsSold }
                    .thenByDescending { it.netSalesMinor }
                    .thenBy { it.productName.lowercase(Locale.ROOT) }
            )
            .take(8)
    }

    /**
     * Each sold or returned line's net value is floored at zero before summing. Example: a line
     * with subtotal 500 and discount 700 adds 0, not −200.
     */
    private fun topProductPerformance(
        productId: String,
        preferredName: String?,
        sold: List<SaleItemEntity>,
        returned: List<SaleReturnItemEntity>
    ): TopProductPerformance {
        val quantitySold = sold.sumOf { it.quantity }
        val quantityReturned = returned.sumOf { it.quantity }
        val grossSales = sold.sumOf { (it.lineSubtotalMinor - it.discountMinor).coerceAtLeast(0L) }
        val returnedSales = returned.sumOf { (it.subtotalMinor - it.discountMinor).coerceAtLeast(0L) }
        return TopProductPerformance(
            productId = productId,
            productName = preferredName?.takeIf { it.isNotBlank() }
                ?: sold.firstOrNull()?.productName
                ?: returned.firstOrNull()?.productName
                ?: "Product",
            unitsSold = quantitySold,
            unitsReturned = quantityReturned,
            netUnitsSold = quantitySold - quantityReturned,
            grossMinor = grossSales,
            reversedMinor = returnedSales,
            netSalesMinor = grossSales - returnedSales
        )
    }

    /**
     * Returns are credited to the parent sale's cashier. A return whose parent sale is unknown
     * gets an empty key, which is dropped together with blank cashier ids on sales. Cashiers are
     * sorted by net, descending.
     */
    private fun buildCashierPerformance(
        data: ReportData
    ): List<CashierPerformance> {
        val usersById = data.users.associate { it.id to it.displayName }
        val salesByCashier = data.sales.groupBy { it.cashierUserId }
        val returnsByCashier = data.returns.groupBy { returned ->
            data.allSalesById[returned.saleId]?.cashierUserId.orEmpty()
        }
        return (salesByCashier.keys + returnsByCashier.keys)
            .filter { it.isNotBlank() }
            .toSet()
            .map { cashierId ->
                cashierPerformance(
                    data = data,
                    cashierId = cashierId,
                    displayName = usersById[cashierId] ?: "Cashier",
                    sales = salesByCashier[cashierId].orEmpty(),
                    returns = returnsByCashier[cashierId].orEmpty()
                )
            }
            .sortedByDescending { it.netMinor }
    }

    /**
     * The transaction count includes sales only, while net subtracts returned merchandise. A
     * cashier with only returns therefore shows zero transactions and a negative net.
     */
    private fun cashierPerformance(
        data: ReportData,
        cashierId: String,
        displayName: String,
        sales: List<SaleEntity>,
        returns: List<SaleReturnEntity>
    ): CashierPerformance {
        val gross = sales.sumOf { saleNetMerchandiseMinor(it) }
        val refunded = returns.sumOf { reversalNetMerchandiseMinor(data, it) }
        return CashierPerformance(
            userId = cashierId,
            displayName = displayName,
            transactionCount = sales.size,
            grossMinor = gross,
            reversedMinor = refunded,
            netMinor = gross - refunded
        )
    }

    /**
     * One row per filtered sale, newest first by createdAt. Status comes from every stored return
     * of the sale. The payment method comes from the filtered payment list, so under a
     * single-method filter only that method can appear.
     */
    private fun buildTransactionRows(data: ReportData): List<ReportTransactionRow> {
        val usersById = data.users.associate { it.id to it.displayName }
        // The item count is the number of item lines, not the quantity sold.
        val itemCountsBySaleId = data.saleItems.groupBy { it.saleId }
        val paymentsBySaleId = data.salePayments.groupBy { it.saleId }
        return data.sales.map { sale ->
            val returns = data.allReturnsBySaleId[sale.id].orEmpty()
            val status = resolvedSaleStatus(sale, returns)
            val payments = paymentsBySaleId[sale.id].orEmpty()
            // More than one distinct method string, compared with case, shows as SPLIT. One method
            // shows as that method, and no payment rows fall back to the sale's own method.
            val paymentMethod = when {
                payments.map { it.paymentMethod }.distinct().size > 1 -> "SPLIT"
                payments.isNotEmpty() -> payments.first().paymentMethod
                else -> sale.paymentMethod
            }
            ReportTransactionRow(
                saleId = sale.id,
                saleNumber = sale.saleNumber,
                cashierName = usersById[sale.cashierUserId] ?: "Cashier",
                paymentMethod = paymentMethod,
                itemCount = itemCountsBySaleId[sale.id].orEmpty().size,
                totalMinor = sale.totalMinor,
                status = status,
                occurredAt = sale.createdAt
            )
        }.sortedByDescending { it.occurredAt }
    }

    /**
     * Builds per-product detail rows. Sold line values are not floored here, unlike in
     * buildTopProducts, while returned line values are. Sold cost is quantity × unit cost rounded
     * per line, and reversed cost follows reversalItemCostMinor. Rows are sorted by revenue,
     * descending, then by name.
     */
    private fun buildItemPerformanceRows(data: ReportData): List<ReportItemPerformanceRow> {
        val soldByProduct = data.saleItems.groupBy { it.productId }
        val returnedByProduct = data.returnItems.groupBy { it.productId }
        val products = data.inventory.products.associate { it.product.id to it.product }
        return (soldByProduct.keys + returnedByProduct.keys).toSet().map { productId ->
            val sold = soldByProduct[productId].orEmpty()
            val returned = returnedByProduct[productId].orEmpty()
            val quantitySold = sold.sumOf { it.quantity }
            val quantityReturned = returned.sumOf { it.quantity }
            val netQuantity = quantitySold - quantityReturned
            val grossSales = sold.sumOf { it.lineSubtotalMinor - it.discountMinor }
            val returnSales = returned.sumOf { (it.subtotalMinor - it.discountMinor).coerceAtLeast(0L) }
            val netSales = grossSales - returnSales
            val costOfSold = sold.sumOf { (it.quantity * it.unitCostMinor).roundToLong() }
            val costReversed = returned.sumOf { row -> reversalItemCostMinor(data, row) }
            val netCost = costOfSold - costReversed
            val grossProfit = netSales - netCost
            val product = products[productId]
            val productName = product?.name?.takeIf { it.isNotBlank() }
                ?: sold.firstOrNull()?.productName
                ?: returned.firstOrNull()?.productName
                ?: "Product"
            val sku = product?.sku?.takeIf { it.isNotBlank() }
                ?: sold.firstOrNull()?.sku
                ?: ""
            ReportItemPerformanceRow(
                productId = productId,
                productName = productName,
                sku = sku,
                quantitySold = quantitySold,
                quantityReturned = quantityReturned,
                netQuantity = netQuantity,
                averageSellMinor = if (abs(netQuantity) < 0.000001) 0L else (netSales / netQuantity).roundToLong(),
                revenueMinor = netSales,
                costMinor = netCost,
                profitMinor = grossProfit,
                marginPercent = if (netSales == 0L) 0.0 else grossProfit.toDouble() / netSales.toDouble() * 100.0
            )
        }.sortedWith(compareByDescending<ReportItemPerformanceRow> { it.revenueMinor }.thenBy { it.productName.lowercase() })
    }

    /**
     * The stock status is checked in order: untracked, then out of stock, then low, otherwise
     * healthy. Values are quantity on hand times cost or retail price, rounded. Sorting by status
     * text puts HEALTHY, LOW_STOCK, OUT_OF_STOCK and UNTRACKED in that order, then by name.
     */
    private fun buildInventoryRows(data: ReportData): List<ReportInventoryRow> =
        data.inventory.products.map { row ->
            val product = row.product
            val quantity = row.quantityOnHand
            val stockStatus = when {
                !product.trackStock -> "UNTRACKED"
                row.isOutOfStock -> "OUT_OF_STOCK"
                row.isLowStock -> "LOW_STOCK"
                else -> "HEALTHY"
            }
            ReportInventoryRow(
                productId = product.id,
                productName = product.name,
                sku = product.sku,
                categoryName = product.categoryName.orEmpty(),
                quantityOnHand = quantity,
                stockStatus = stockStatus,
                costValueMinor = (product.costPriceMinor * quantity).roundToLong(),
                retailValueMinor = (product.retailPriceMinor * quantity).roundToLong(),
                expiryAt = product.expiryAt
            )
        }.sortedWith(compareBy<ReportInventoryRow> { it.stockStatus }.thenBy { it.productName.lowercase() })

    /**
     * One row per customer on the balance list, even with no activity in the range. Credit issued
     * sums every positive ledger entry of any type, and collections sum the negative ones as
     * positive amounts. Available credit is null when the limit is zero or less. Otherwise it is
     * the limit minus the raw balance, floored at zero. Example: limit 5000 gives 3800 with
     * balance 1200 and 5300 with balance −300.
     */
    private fun buildCreditRows(data: ReportData): List<ReportCreditRow> {
        val ledgerByCustomer = data.customerLedger.groupBy { it.customerId }
        return data.customers.map { row ->
            val customer = row.customer
            val entries = ledgerByCustomer[customer.id].orEmpty()
            val creditIssued = entries.filter { it.amountMinor > 0L }.sumOf { it.amountMinor }
            val repayments = entries.filter { it.amountMinor < 0L }.sumOf { -it.amountMinor }
            val balance = row.balanceMinor.coerceAtLeast(0L)
            val limit = customer.creditLimitMinor
            ReportCreditRow(
                customerId = customer.id,
                customerName = customer.name,
                phone = customer.phone.orEmpty(),
                creditIssuedMinor = creditIssued,
                collectionsMinor = repayments,
                outstandingMinor = balance,
                creditLimitMinor = limit,
                availableCreditMinor = if (limit <= 0L) null else (limit - row.balanceMinor).coerceAtLeast(0L),
                status = if (customer.isActive) "ACTIVE" else "INACTIVE"
            )
        }.sortedWith(compareByDescending<ReportCreditRow> { it.outstandingMinor }.thenBy { it.customerName.lowercase() })
    }

    /**
     * One row per supplier on the balance list. Payments here count every negative ledger entry,
     * whatever its entry type, while calculateSupplierMetrics counts only PAYMENT entries. Rows
     * are sorted by outstanding balance, descending, then by name.
     */
    private fun buildSupplierRows(data: ReportData): List<ReportSupplierRow> {
        val purchasesBySupplier = data.purchases.groupBy { it.supplierId }
        val ledgerBySupplier = data.supplierLedger.groupBy { it.supplierId }
        return data.suppliers.map { row ->
            val supplier = row.supplier
            val purchases = purchasesBySupplier[supplier.id].orEmpty()
            val payments = ledgerBySupplier[supplier.id].orEmpty()
            ReportSupplierRow(
                supplierId = supplier.id,
                supplierName = supplier.name,
                purchaseCount = purchases.size,
                purchasesMinor = purchases.sumOf { it.totalMinor },
                paymentsMinor = payments.filter { it.amountMinor < 0L }.sumOf { -it.amountMinor },
                outstandingMinor = row.balanceMinor.coerceAtLeast(0L),
                status = if (supplier.isActive) "ACTIVE" else "INACTIVE"
            )
        }.sortedWith(compareByDescending<ReportSupplierRow> { it.outstandingMinor }.thenBy { it.supplierName.lowercase() })
    }

    /**
     * One row per canonical return, newest first. The sale number is looked up among all sales and
     * is empty when the sale is unknown. The return value is the header refund amount, not the
     * line sum used by the metrics.
     */
    private fun buildReturnRows(data: ReportData): List<ReportReturnRow> {
        val saleNumbers = data.allSalesById.mapValues { it.value.saleNumber }
        val itemCounts = data.returnItems.groupingBy { it.returnId }.eachCount()
        return data.returns.map { returned ->
            ReportReturnRow(
                returnId = returned.id,
                returnNumber = returned.returnNumber,
                saleNumber = saleNumbers[returned.saleId].orEmpty(),
                returnType = returned.returnType,
                refundMethod = returned.refundMethod,
                itemCount = itemCounts[returned.id] ?: 0,
                returnValueMinor = returned.refundAmountMinor,
                creditReversalMinor = returned.creditReversalMinor,
                settledRefundMinor = returned.settledRefundMinor,
                storeCreditMinor = returned.storeCreditMinor,
                status = returned.financialStatus,
                occurredAt = returned.occurredAt
            )
        }.sortedByDescending { it.occurredAt }
    }

    /**
     * Reversal entries are left out, but every status stays, with its status shown. An unknown
     * creator shows as "User", and the note falls back to the description, then to empty text.
     */
    private fun buildExpenseRows(data: ReportData): List<ReportExpenseRow> {
        val usersById = data.users.associate { it.id to it.displayName }
        return data.expenses.filter { it.reversalOfExpenseId == null }.map { expense ->
            ReportExpenseRow(
                id = expense.id,
                occurredAt = expense.spentAt,
                categoryName = expense.categoryName,
                paymentMethod = expense.paymentMethod,
                reference = expense.reference,
                description = expense.description,
                amountMinor = expense.amountMinor,
                status = expense.status,
                createdBy = usersById[expense.createdByUserId] ?: "User",
                note = expense.note ?: expense.description.orEmpty()
            )
        }.sortedByDescending { it.occurredAt }
    }

    /**
     * Eight statement lines in a fixed order, with deductions shown as negative amounts. Only the
     * two profit lines carry a margin, and it is null when net sales are zero. Example: gross
     * profit 4000 on net sales 10000 gives 40.0, and after 1000 of expenses the operating profit
     * of 3000 gives 30.0.
     */
    private fun buildProfitBreakdown(
        sales: SalesMetrics,
        operatingExpensesMinor: Long
    ): List<ProfitBreakdownLine> {
        val reversals = sales.refundedNetSalesMinor + sales.cancelledNetSalesMinor
        val grossProfit = sales.estimatedGrossProfitMinor
        val operatingProfit = grossProfit - operatingExpensesMinor
        return listOf(
            lineAmount("Gross Sales", sales.grossSalesMinor, null, "Sales before discounts and reversals; tax excluded."),
            lineAmount("Less: Discounts", -sales.discountsMinor, null, "Discounts granted on sales in the selected period."),
            lineAmount("Less: Reversals", -reversals, null, "Refunds and cancellations; tax excluded."),
            lineAmount("Net Sales", sales.netSalesMinor, null, "Gross sales less discounts and reversals."),
            lineAmount("Less: Cost of Goods Sold", -sales.netCostMinor, null, "Net inventory cost attached to reported sales."),
            lineAmount("Gross Profit", grossProfit, profitMargin(sales, grossProfit), "Net sales less cost of goods sold."),
            lineAmount("Less: Operating Expenses", -operatingExpensesMinor, null, "Active operating expenses in the selected period."),
            lineAmount("Operating Profit", operatingProfit, profitMargin(sales, operatingProfit), "Gross profit less operating expenses.")
        )
    }

    private fun lineAmount(label: String, amountMinor: Long, marginPercent: Double?, explanation: String): ProfitBreakdownLine =
        ProfitBreakdownLine(
            line = label,
            amountMinor = amountMinor,
            marginPercent = marginPercent,
            explanation = explanation
        )

    /**
     * Takes the net sales figure from the metrics and calls the two-argument form.
     */
    private fun profitMargin(metrics: SalesMetrics, amountMinor: Long): Double? = profitMargin(amountMinor, metrics.netSalesMinor)

    /**
     * Returns null rather than a percentage when net sales are zero. Example: 3000 over 12000
     * gives 25.0.
     */
    private fun profitMargin(amountMinor: Long, netSalesMinor: Long): Double? =
        if (netSalesMinor == 0L) null else amountMinor.toDouble() / netSalesMinor.toDouble() * 100.0

    /**
     * Cashier options list every user with the id as value and the display name as label. The
     * payment list is fixed and has no OTHER entry. The REFUNDED status option is labelled
     * "Returned", and saleMatches also matches partially returned sales for it.
     */
    private fun buildFilterOptions(data: ReportData): ReportFilterOptions {
        val cashiers = data.users
            .map { ReportFilterOption(value = it.id, label = it.displayName) }
            .sortedBy { it.label.lowercase() }
        val paymentMethods = listOf("CASH", "MOMO", "CARD", "BANK_TRANSFER", "CREDIT", "SPLIT")
            .map { ReportFilterOption(value = it, label = displayPaymentMethod(it)) }
        val statuses = listOf(
            ReportFilterOption("COMPLETED", "Completed"),
            ReportFilterOption("REFUNDED", "Returned"),
            ReportFilterOption("CANCELLED", "Cancelled")
        )
        return ReportFilterOptions(cashiers = cashiers, paymentMethods = paymentMethods, statuses = statuses)
    }

    /**
     * Merges sales, returns, expenses, purchases and supplier payments from the filtered data and
     * keeps the 10 newest. Expenses here include reversal entries and every status, unlike the
     * expense rows and totals.
     */
    private fun buildRecentActivity(data: ReportData): List<ReportActivity> {
        val activity = mutableListOf<ReportActivity>()
        appendSaleActivity(activity, data.sales)
        appendReturnActivity(activity, data.returns, data.allSalesById)
        appendExpenseActivity(activity, data.expenses)
        appendPurchaseActivity(activity, data.purchases)
        appendSupplierPaymentActivity(activity, data.supplierLedger, data.suppliers)
        return activity.sortedByDescending { it.occurredAt }.take(10)
    }

    private fun appendSaleActivity(
        target: MutableList<ReportActivity>,
        sales: List<SaleEntity>
    ) {
        // Sales are placed by completedAt, while the trend and transaction rows use createdAt.
        sales.forEach { sale ->
            target += ReportActivity(
                id = sale.id,
                occurredAt = sale.completedAt,
                title = "Sale ${sale.saleNumber}",
                detail = displayPaymentMethod(sale.paymentMethod),
                amountMinor = sale.totalMinor,
                isReversal = false
            )
        }
    }

    private fun appendReturnActivity(
        target: MutableList<ReportActivity>,
        returns: List<SaleReturnEntity>,
        allSalesById: Map<String, SaleEntity>
    ) {
        // Return amounts are the header refund amount, negated.
        returns.forEach { returned ->
            target += ReportActivity(
                id = returned.id,
                occurredAt = returned.occurredAt,
                title = when {
                    // Cancellation is checked first, so a cancelling exchange is titled as a
                    // cancellation. The EXCHANGE check is case-sensitive.
                    isCancellation(returned) -> "Sale cancelled"
                    returned.returnType == "EXCHANGE" -> "Exchange return"
                    else -> "Items returned"
                },
                detail = allSalesById[returned.saleId]?.saleNumber ?: returned.returnNumber,
                amountMinor = -returned.refundAmountMinor,
                isReversal = true
            )
        }
    }

    private fun appendExpenseActivity(
        target: MutableList<ReportActivity>,
        expenses: List<ExpenseEntity>
    ) {
        // The detail is the description when present, otherwise the label of the payment method.
        expenses.forEach { expense ->
            target += ReportActivity(
                id = expense.id,
                occurredAt = expense.spentAt,
                title = "Expense • ${expense.categoryName}",
                detail = expense.description ?: displayPaymentMethod(expense.paymentMethod),
                amountMinor = -expense.amountMinor,
                isReversal = true
            )
        }
    }

    private fun appendPurchaseActivity(
        target: MutableList<ReportActivity>,
        purchases: List<PurchaseEntity>
    ) {
        purchases.forEach { purchase ->
            target += ReportActivity(
                id = purchase.id,
                occurredAt = purchase.receivedAt,
                title = "Stock purchase • ${purchase.supplierName}",
                detail = purchase.invoiceNumber ?: purchase.purchaseNumber,
                amountMinor = purchase.totalMinor,
                isReversal = false
            )
        }
    }

    private fun appendSupplierPaymentActivity(
        target: MutableList<ReportActivity>,
        ledger: List<SupplierLedgerEntryEntity>,
        suppliers: List<SupplierBalanceRow>
    ) {
        val suppliersById = suppliers.associate { it.supplier.id to it.supplier.name }
        // Only PAYMENT entries with negative amounts are listed, and the amount keeps its stored
        // negative sign. A missing method is shown as Cash.
        ledger.asSequence()
            .filter { it.entryType == "PAYMENT" && it.amountMinor < 0L }
            .forEach { entry ->
                target += ReportActivity(
                    id = entry.id,
                    occurredAt = entry.occurredAt,
                    title = "Supplier payment • ${suppliersById[entry.supplierId] ?: "Supplier"}",
                    detail = displayPaymentMethod(entry.paymentMethod ?: "CASH"),
                    amountMinor = entry.amountMinor,
                    isReversal = true
                )
            }
    }

    /**
     * Builds the dashboard for the range returned by ReportRanges.today().
     */
    suspend fun loadTodayDashboard(businessId: String): DashboardSnapshot = loadDashboard(businessId, ReportRanges.today())

    /**
     * Runs the full unfiltered report and copies its headline figures. It keeps 5 top products and
     * up to 6 activity entries whose title starts with "Sale" or "Items returned". The "Sale"
     * prefix also admits "Sale cancelled" entries, while exchanges, expenses, purchases and
     * supplier payments are left out.
     */
    suspend fun loadDashboard(businessId: String, range: ReportRange): DashboardSnapshot {
        val report = loadReport(businessId, range)
        return DashboardSnapshot(
            grossSalesMinor = report.grossSalesMinor,
            reversalsMinor = report.refundedNetSalesMinor + report.cancelledNetSalesMinor,
            netSalesMinor = report.netSalesMinor,
            operatingExpensesMinor = report.operatingExpensesMinor,
            estimatedOperatingProfitMinor = report.estimatedOperatingProfitMinor,
            transactionCount = report.transactionCount,
            outstandingDebtMinor = report.outstandingDebtMinor,
            outstandingCreditorsMinor = report.outstandingCreditorsMinor,
            supplierPaymentsMinor = report.supplierPaymentsMinor,
            lowStockCount = report.lowStockCount,
            outOfStockCount = report.outOfStockCount,
            trackedProducts = report.trackedProducts,
            totalProducts = report.totalProducts,
            paymentBreakdown = report.paymentBreakdown,
            paymentActivity = report.paymentActivity,
            topProducts = report.topProducts.take(5),
            recentActivity = report.recentActivity
                .filter { it.title.startsWith("Sale") || it.title.startsWith("Items returned") }
                .take(6)
        )
    }

    /**
     * Builds one point per calendar day ending today. The day count is clamped to 3..14, so 30
     * becomes 14 and 1 becomes 3. Sales and returns are queried directly and are not
     * canonicalised, so returns of any financial status reduce the net. Header values are floored
     * at zero per row, and labels are short weekday names.
     */
    suspend fun loadDashboardTrend(businessId: String, days: Int = 7): DashboardTrendSnapshot {
        val safeDays = days.coerceIn(3, 14)
        val fallbackRange = ReportRanges.today()
        val start = Calendar.getInstance().apply {
            timeInMillis = fallbackRange.startInclusive
            // Steps back safeDays − 1 days from today's start, so the last point is today.
            add(Calendar.DAY_OF_MONTH, -(safeDays - 1))
        }.timeInMillis
        val sales = saleDao.getSalesInRange(businessId, start, fallbackRange.endExclusive)
        val returns = saleReturnDao.getReturnsInRange(businessId, start, fallbackRange.endExclusive)
        val labelFormatter = SimpleDateFormat("EEE", Locale.getDefault())

        val points = (0 until safeDays).map { offset ->
            val dayStart = Calendar.getInstance().apply {
                timeInMillis = start
                add(Calendar.DAY_OF_MONTH, offset)
            }.timeInMillis
            val dayEnd = Calendar.getInstance().apply {
                timeInMillis = dayStart
                add(Calendar.DAY_OF_MONTH, 1)
            }.timeInMillis
            val daySales = sales.filter { it.createdAt >= dayStart && it.createdAt < dayEnd }
            val dayReturns = returns.filter { it.occurredAt >= dayStart && it.occurredAt < dayEnd }
            // Uses header subtotal minus discount, floored at zero, not line-level values as the
            // report does.
            val grossMinor = daySales.sumOf { (it.subtotalMinor - it.discountMinor).coerceAtLeast(0L) }
            val reversalMinor = dayReturns.sumOf { saleReturn ->
                (saleReturn.subtotalMinor - saleReturn.discountMinor).coerceAtLeast(0L)
            }
            DashboardTrendPoint(
                dayStart = dayStart,
                label = labelFormatter.format(Date(dayStart)),
                netSalesMinor = grossMinor - reversalMinor,
                transactionCount = daySales.size,
                reversalCount = dayReturns.size
            )
        }
        return DashboardTrendSnapshot(points)
    }

    /**
     * Maps each preset to a range helper. CUSTOM maps to today's range here.
     */
    fun rangeForPreset(preset: ReportPreset): ReportRange = when (preset) {
        ReportPreset.TODAY -> ReportRanges.today()
        ReportPreset.YESTERDAY -> ReportRanges.yesterday()
        ReportPreset.THIS_WEEK -> ReportRanges.thisWeek()
        ReportPreset.THIS_MONTH -> ReportRanges.thisMonth()
        ReportPreset.THIS_YEAR -> ReportRanges.thisYear()
        ReportPreset.LAST_30_DAYS -> ReportRanges.last30Days()
        ReportPreset.CUSTOM -> ReportRanges.today()
    }

    fun customRange(startDate: String, endDate: String): ReportRangeResult = ReportRanges.custom(startDate, endDate)

    /**
     * Known codes get display labels. Any other text, including OTHER and lowercase codes such as
     * "cash", falls back to "Cash".
     */
    private fun displayPaymentMethod(method: String): String = when (method) {
        "CASH" -> "Cash"
        "MOMO" -> "MoMo"
        "CARD" -> "Card"
        "BANK_TRANSFER" -> "Bank Transfer"
        "CREDIT" -> "Credit"
        "SPLIT" -> "Split"
        else -> "Cash"
    }
}

/**
 * Carries everything the builders read. The range-bounded lists are narrowed by applyReportFilters
 * and canonicalizeAnalyticsData through copy(). The all-prefixed lookups, the untracked product
 * ids, the balance lists, the users and the inventory are never narrowed.
 */
private data class ReportData(
    val sales: List<SaleEntity>,
    val saleItems: List<SaleItemEntity>,
    val salePayments: List<SalePaymentEntity>,
    val returns: List<SaleReturnEntity>,
    val returnItems: List<SaleReturnItemEntity>,
    val customerLedger: List<CustomerLedgerEntryEntity>,
    val expenses: List<ExpenseEntity>,
    val purchases: List<PurchaseEntity>,
    val supplierLedger: List<SupplierLedgerEntryEntity>,
    val suppliers: List<SupplierBalanceRow>,
    val customers: List<CustomerBalanceRow>,
    val users: List<UserEntity>,
    val inventory: InventoryOverview,
    val allSalesById: Map<String, SaleEntity>,
    val allSaleItemsById: Map<String, SaleItemEntity>,
    val allPaymentsBySaleId: Map<String, List<SalePaymentEntity>>,
    val allReturnsBySaleId: Map<String, List<SaleReturnEntity>>,
    val untrackedProductIds: Set<String>,
)

/**
 * The four customer figures from calculateCustomerMetrics, which builds this by position.
 */
private data class CustomerMetrics(
    val creditSalesMinor: Long,
    val debtorCollectionsMinor: Long,
    val outstandingMinor: Long,
    val debtorCount: Int,
)

/**
 * Supplier totals together with the per-supplier purchase ranking from
 * buildSupplierPurchasePerformance.
 */
private data class SupplierMetrics(
    val purchasesMinor: Long,
    val paymentsMinor: Long,
    val outstandingMinor: Long,
    val creditorCount: Int,
    val purchasePerformance: List<SupplierPurchasePerformance>
)
