/*
 * Carries one fixed set of dashboard figures: money totals as Long fields suffixed Minor, counts
 * as Int, and lists for the payment breakdown, payment activity, top products and recent activity.
 */
package com.evvetro.pos.data.repository

/**
 * Gross, reversal, net and profit values are stored as passed in; this class neither derives one
 * from another nor checks that they agree.
 */
data class DashboardSnapshot(
    val grossSalesMinor: Long,
    val reversalsMinor: Long,
    val netSalesMinor: Long,
    val operatingExpensesMinor: Long,
    val estimatedOperatingProfitMinor: Long,
    val transactionCount: Int,
    val outstandingDebtMinor: Long,
    val outstandingCreditorsMinor: Long,
    val supplierPaymentsMinor: Long,
    val lowStockCount: Int,
    val outOfStockCount: Int,
    val trackedProducts: Int,
    val totalProducts: Int,
    val paymentBreakdown: List<PaymentBreakdown>,
    val paymentActivity: List<ReportPaymentActivityRow>,
    val topProducts: List<TopProductPerformance>,
    val recentActivity: List<ReportActivity>
)
