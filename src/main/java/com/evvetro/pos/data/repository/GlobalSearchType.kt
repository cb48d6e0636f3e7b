/*
 * Lists the kinds of record a global search can return, each with a display label; declaration
 * order fixes each constant's ordinal.
 */
package com.evvetro.pos.data.repository

enum class GlobalSearchType(val label: String) {
    PAGE("Page"),
    SETTING("Setting"),
    PRODUCT("Product"),
    SALE("Sale"),
    RECEIPT("Receipt"),
    CUSTOMER("Customer"),
    CREDIT_ACCOUNT("Credit account"),
    SUPPLIER("Supplier"),
    EXPENSE("Expense"),
    BATCH("Batch"),
    STOCK_TRANSFER("Stock transfer"),
    USER("User"),
    AUDIT_EVENT("Audit event"),
}
