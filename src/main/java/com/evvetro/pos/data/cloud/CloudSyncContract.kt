/*
 * Defines the shared vocabulary for cloud sync: the schema version, the string names for every
 * synced entity type, and how those types are grouped and ordered. The three sets sort types by
 * whether records change after creation and whether they belong to the whole business.
 * applyPriority gives each type a rank, with lower numbers for parent records and higher numbers
 * for rows that depend on them. A new entity type needs a constant, a place in MUTABLE_TYPES or
 * IMMUTABLE_TYPES, and a branch in applyPriority. Otherwise it falls to the default rank.
 */
package com.evvetro.pos.data.cloud

object CloudSyncContract {
    const val SCHEMA_VERSION = 1
    const val TYPE_BUSINESS = "business_profile"
    const val TYPE_USER_ACCESS = "user_access"
    const val TYPE_PRODUCT = "product"
    const val TYPE_CUSTOMER = "customer"
    const val TYPE_SUPPLIER = "supplier"
    const val TYPE_EXPENSE_CATEGORY = "expense_category"
    const val TYPE_EXPENSE = "expense"
    const val TYPE_STOCK_TRANSFER = "stock_transfer"
    const val TYPE_SALE = "sale"
    const val TYPE_SALE_ITEM = "sale_item"
    const val TYPE_SALE_RETURN = "sale_return"
    const val TYPE_SALE_RETURN_ITEM = "sale_return_item"
    const val TYPE_MOVEMENT = "inventory_movement"
    const val TYPE_PURCHASE = "purchase"
    const val TYPE_PURCHASE_ITEM = "purchase_item"
    const val TYPE_CUSTOMER_LEDGER = "customer_ledger_entry"
    const val TYPE_SUPPLIER_LEDGER = "supplier_ledger_entry"
    const val TYPE_STOCK_BATCH = "stock_batch"
    const val TYPE_SALE_PAYMENT = "sale_payment"
    const val TYPE_SALE_BATCH_ALLOCATION = "sale_item_batch_allocation"
    const val TYPE_RETURN_BATCH_ALLOCATION = "sale_return_item_batch_allocation"
    const val TYPE_AUDIT_LOG = "audit_log"
    const val TYPE_STOCK_TRANSFER_ITEM = "stock_transfer_item"
    const val TYPE_STOCK_TRANSFER_EVENT = "stock_transfer_event"
    const val BUSINESS_PROFILE_ID = "profile"

    /**
     * Together with IMMUTABLE_TYPES, this covers all 24 type constants, and each type is in
     * exactly one of the two sets.
     */
    val MUTABLE_TYPES = setOf(
        TYPE_BUSINESS,
        TYPE_USER_ACCESS,
        TYPE_PRODUCT,
        TYPE_CUSTOMER,
        TYPE_SUPPLIER,
        TYPE_EXPENSE_CATEGORY,
        TYPE_EXPENSE,
        TYPE_STOCK_TRANSFER
    )

    /**
     * These are append-only record kinds, such as line items, ledger entries, allocations and
     * audit or transfer events, which are not meant to be edited once written.
     */
    val IMMUTABLE_TYPES = setOf(
        TYPE_SALE,
        TYPE_SALE_ITEM,
        TYPE_SALE_RETURN,
        TYPE_SALE_RETURN_ITEM,
        TYPE_MOVEMENT,
        TYPE_PURCHASE,
        TYPE_PURCHASE_ITEM,
        TYPE_CUSTOMER_LEDGER,
        TYPE_SUPPLIER_LEDGER,
        TYPE_STOCK_BATCH,
        TYPE_SALE_PAYMENT,
        TYPE_SALE_BATCH_ALLOCATION,
        TYPE_RETURN_BATCH_ALLOCATION,
        TYPE_AUDIT_LOG,
        TYPE_STOCK_TRANSFER_ITEM,
        TYPE_STOCK_TRANSFER_EVENT
    )

    /**
     * TYPE_CUSTOMER and TYPE_SUPPLIER are absent, and so are their ledgers, while transfers and
     * their items and events are included.
     */
    val BUSINESS_SCOPE_TYPES = setOf(
        TYPE_BUSINESS,
        TYPE_USER_ACCESS,
        TYPE_PRODUCT,
        TYPE_EXPENSE_CATEGORY,
        TYPE_STOCK_TRANSFER,
        TYPE_STOCK_TRANSFER_ITEM,
        TYPE_STOCK_TRANSFER_EVENT
    )

    /**
     * Every declared type has an explicit rank. Types sharing a rank, such as the 10s, have no
     * order among themselves, and any unknown string gets 100, so it sorts after all known types.
     */
    fun applyPriority(type: String): Int = when (type) {
        TYPE_BUSINESS -> 0
        TYPE_USER_ACCESS -> 5
        TYPE_PRODUCT -> 10
        TYPE_CUSTOMER -> 10
        TYPE_SUPPLIER -> 10
        TYPE_EXPENSE_CATEGORY -> 10
        // At 18, stock transfers rank after stock batches (15), even though they are declared
        // before them.
        TYPE_STOCK_TRANSFER -> 18
        TYPE_STOCK_BATCH -> 15
        TYPE_SALE -> 20
        TYPE_EXPENSE -> 20
        TYPE_PURCHASE -> 20
        TYPE_SALE_ITEM -> 30
        TYPE_SALE_PAYMENT -> 30
        TYPE_PURCHASE_ITEM -> 30
        // At 19, transfer items sit just after their transfer (18) and before sales (20), not with
        // the other item types at 30.
        TYPE_STOCK_TRANSFER_ITEM -> 19
        TYPE_SALE_BATCH_ALLOCATION -> 35
        TYPE_SALE_RETURN -> 40
        TYPE_SALE_RETURN_ITEM -> 50
        TYPE_RETURN_BATCH_ALLOCATION -> 55
        TYPE_CUSTOMER_LEDGER -> 60
        TYPE_SUPPLIER_LEDGER -> 60
        TYPE_MOVEMENT -> 60
        TYPE_AUDIT_LOG -> 70
        TYPE_STOCK_TRANSFER_EVENT -> 70
        else -> 100
    }
}
