/*
 * Converts local entity objects to org.json objects for upload, and decodes downloaded JSON back
 * into entities that every entity decoder marks with syncState "SYNCED". Encoders write optional
 * fields as explicit JSON null through the putNullable helpers at the bottom. Decoders read
 * through file-level extension helpers (req, nstr, nlong, ndouble, timeMs, ntimeMs). Depending on
 * the helper, a missing, null or blank value becomes a default, a null, or an exception that fails
 * the whole record. Timestamps are read leniently by parseCloudTimeMs, and movement types and
 * return settlements get extra normalization or validation in both directions. The object keeps no
 * state, so its functions can be called in any order.
 */
package com.evvetro.pos.data.cloud

import com.evvetro.pos.data.local.constant.AuditEventContract
import com.evvetro.pos.data.local.constant.CustomerContract
import com.evvetro.pos.data.local.constant.ExpenseTwinContract
import com.evvetro.pos.data.local.entity.AuditLogEntity
import com.evvetro.pos.data.local.entity.BusinessEntity
import com.evvetro.pos.data.local.entity.CustomerEntity
import com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity
import com.evvetro.pos.data.local.entity.ExpenseCategoryEntity
import com.evvetro.pos.data.local.entity.ExpenseEntity
import com.evvetro.pos.data.local.entity.InventoryMovementEntity
import com.evvetro.pos.data.local.entity.ProductEntity
import com.evvetro.pos.data.local.entity.PurchaseEntity
import com.evvetro.pos.data.local.entity.PurchaseItemEntity
import com.evvetro.pos.data.local.entity.RefundSettlementEntity
import com.evvetro.pos.data.local.entity.SaleEntity
import com.evvetro.pos.data.local.entity.SaleItemBatchAllocationEntity
import com.evvetro.pos.data.local.entity.SaleItemEntity
import com.evvetro.pos.data.local.entity.SalePaymentEntity
import com.evvetro.pos.data.local.entity.SaleReturnEntity
import com.evvetro.pos.data.local.entity.SaleReturnItemBatchAllocationEntity
import com.evvetro.pos.data.local.entity.SaleReturnItemEntity
import com.evvetro.pos.data.local.entity.StockBatchEntity
import com.evvetro.pos.data.local.entity.StockTransferEntity
import com.evvetro.pos.data.local.entity.StockTransferEventEntity
import com.evvetro.pos.data.local.entity.StockTransferItemEntity
import com.evvetro.pos.data.local.entity.SupplierEntity
import com.evvetro.pos.data.local.entity.SupplierLedgerEntryEntity
import com.evvetro.pos.data.local.entity.UserEntity
import com.evvetro.pos.util.ReturnSettlement
import com.evvetro.pos.util.ReturnSettlementContract

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset
import kotlin.math.abs
import org.json.JSONArray
import org.json.JSONObject

/**
 * JSON encoders and decoders for the records exchanged with the cloud.
 */
object CloudRecordCodec {

    // ---- low-level access ----
    fun timestampMs(j: JSONObject, key: String, fallback: Long = 0) =
        j.timeMs(key, fallback)

    // ---- encoders ----
    fun business(v: BusinessEntity) = JSONObject()
        .put("name", v.name)
        .putNullable("phone", v.phone).putNullable("email", v.email).putNullable("address", v.address)
        .put("currencyCode", v.currencyCode)
        .put("isActive", v.isActive).put("createdAt", v.createdAt).put("updatedAt", v.updatedAt)

    /**
     * Permissions and branch ids are sorted before they are wrapped in arrays, so equal sets
     * always serialize in the same order whatever their iteration order. The role is uppercased,
     * so "cashier" goes out as "CASHIER". Branch ids default to an empty set, which produces an
     * empty array rather than a missing key.
     */
    fun userAccess(
        v: UserEntity,
        allowedPermissions: Set<String>,
        branchIds: Set<String> = emptySet()
    ) = JSONObject()
        .put("username", v.username).put("displayName", v.displayName).put("role", v.role.uppercase())
        .put("isActive", v.isActive)
        .put("allowedPermissions", org.json.JSONArray(allowedPermissions.sorted()))
        .put("branchIds", org.json.JSONArray(branchIds.sorted()))
        .put("createdAt", v.createdAt).put("updatedAt", v.updatedAt)

    /**
     * The local expiryAt value is written under the key "expiryDate". decodeProduct reads that key
     * first and only then tries "expiryAt". The unit pricing configuration goes out as its stored
     * JSON string, not as a nested object. Nullable barcode, category, wholesale price and expiry
     * fields are written as explicit JSON null.
     */
    fun product(v: ProductEntity) = JSONObject()
        .put("id", v.id).put("sku", v.sku).putNullable("barcode", v.barcode)
        .put("name", v.name).putNullable("categoryName", v.categoryName).put("unitName", v.unitName)
        .put("costPriceMinor", v.costPriceMinor).put("retailPriceMinor", v.retailPriceMinor)
        .putNullableLong("wholesalePriceMinor", v.wholesalePriceMinor)
        .put("wholesaleEnabled", v.wholesaleEnabled).put("lowStockThreshold", v.lowStockThreshold)
        .put("lowStockUsesDefault", v.lowStockUsesDefault).put("trackStock", v.trackStock)
        .put("isActive", v.isActive)
        .putNullableLong("expiryDate", v.expiryAt).put("packQuantity", v.packQuantity)
        .put("packPriceMinor", v.packPriceMinor).put("boxQuantity", v.boxQuantity)
        .put("boxPriceMinor", v.boxPriceMinor).put("defaultSaleUnit", v.defaultSaleUnit)
        .put("packWholesalePriceMinor", v.packWholesalePriceMinor)
        .put("boxWholesalePriceMinor", v.boxWholesalePriceMinor).put("packsPerBox", v.packsPerBox)
        .put("unitPricingConfig", v.unitPricingConfigJson)
        .put("createdAt", v.createdAt).put("updatedAt", v.updatedAt)

    /**
     * Unset contact fields go out as JSON null. On the way back, decodeCustomer treats null and
     * blank the same and re-normalizes phone and email.
     */
    fun customer(v: CustomerEntity) = JSONObject()
        .put("id", v.id).put("name", v.name).putNullable("phone", v.phone).putNullable("email", v.email)
        .putNullable("address", v.address).putNullable("note", v.note).put("creditLimitMinor", v.creditLimitMinor)
        .put("isActive", v.isActive).put("createdAt", v.createdAt).put("updatedAt", v.updatedAt)

    /**
     * Written in the same shape that decodeSupplier reads back. That decoder only turns blank text
     * into null and does no further cleanup.
     */
    fun supplier(v: SupplierEntity) = JSONObject()
        .put("id", v.id).put("name", v.name).putNullable("phone", v.phone).putNullable("email", v.email)
        .putNullable("address", v.address).putNullable("contactPerson", v.contactPerson)
        .putNullable("note", v.note).put("isActive", v.isActive).put("createdAt", v.createdAt).put("updatedAt", v.updatedAt)

    fun expenseCategory(v: ExpenseCategoryEntity) = JSONObject()
        .put("id", v.id).put("name", v.name).put("isActive", v.isActive)
        .put("createdAt", v.createdAt).put("updatedAt", v.updatedAt)

    /**
     * The reversal fields are written as explicit JSON null when unset, so the keys are always
     * present. decodeExpense reads reversedAt with ntimeMs, so an unparseable value comes back as
     * null.
     */
    fun expense(v: ExpenseEntity) = JSONObject()
        .put("id", v.id).put("categoryId", v.categoryId).put("categoryName", v.categoryName)
        .put("amountMinor", v.amountMinor).put("paymentMethod", v.paymentMethod)
        .putNullable("description", v.description).putNullable("reference", v.reference)
        .putNullable("note", v.note).put("status", v.status)
        .putNullable("reversalOfExpenseId", v.reversalOfExpenseId)
        .putNullable("reversedByUserId", v.reversedByUserId).putNullableLong("reversedAt", v.reversedAt)
        .putNullable("reversalReason", v.reversalReason).put("spentAt", v.spentAt)
        .put("createdByUserId", v.createdByUserId).put("createdAt", v.createdAt).put("updatedAt", v.updatedAt)

    /**
     * All amounts are copied as stored minor-unit longs. Nothing is recomputed or checked, so the
     * payload carries whatever subtotal, discount, tax, total, cost and profit the entity holds.
     */
    fun sale(v: SaleEntity) = JSONObject()
        .put("id", v.id).put("saleNumber", v.saleNumber).put("cashierUserId", v.cashierUserId)
        .putNullable("customerId", v.customerId).put("subtotalMinor", v.subtotalMinor)
        .put("discountMinor", v.discountMinor).put("taxMinor", v.taxMinor)
        .put("totalMinor", v.totalMinor).put("totalCostMinor", v.totalCostMinor)
        .put("grossProfitMinor", v.grossProfitMinor).put("paymentMethod", v.paymentMethod)
        .put("amountPaidMinor", v.amountPaidMinor).put("changeDueMinor", v.changeDueMinor)
        .put("status", v.status).putNullable("note", v.note)
        .put("completedAt", v.completedAt).put("createdAt", v.createdAt)

    /**
     * saleUnit, unitMultiplier and priceTier are sent explicitly, so decodeSaleItem can restore
     * them without falling back to its defaults of unitName, 1.0 and "retail".
     */
    fun saleItem(v: SaleItemEntity) = JSONObject()
        .put("id", v.id).put("saleId", v.saleId).put("productId", v.productId)
        .put("productName", v.productName).put("sku", v.sku).put("unitName", v.unitName)
        .put("quantity", v.quantity).put("unitPriceMinor", v.unitPriceMinor)
        .put("unitCostMinor", v.unitCostMinor).put("lineSubtotalMinor", v.lineSubtotalMinor)
        .put("discountMinor", v.discountMinor).put("lineTaxMinor", v.lineTaxMinor)
        .put("lineTotalMinor", v.lineTotalMinor).put("lineProfitMinor", v.lineProfitMinor)
        .put("saleUnit", v.saleUnit).put("unitMultiplier", v.unitMultiplier)
        .put("priceTier", v.priceTier).put("createdAt", v.createdAt)

    fun saleReturn(
        v: SaleReturnEntity,
        settlements: List<RefundSettlementEntity> = emptyList()
    ): JSONObject {
        // The "status" key carries financialStatus. decodeSaleReturn rebuilds financialStatus from
        // this key together with returnType.
        val json = JSONObject().put("id", v.id).put("saleId", v.saleId)
            .put("returnNumber", v.returnNumber).put("returnType", v.returnType)
            .put("refundMethod", v.refundMethod)
            .put("refundAmountMinor", v.refundAmountMinor).put("reason", v.reason)
            .put("subtotalMinor", v.subtotalMinor).put("discountMinor", v.discountMinor)
            .put("taxMinor", v.taxMinor).put("status", v.financialStatus)
            .putNullable("approvedByUserId", v.approvedByUserId)
            .putNullable("refundReference", v.refundReference)
            .put("creditReversalMinor", v.creditReversalMinor)
            .put("settledRefundMinor", v.settledRefundMinor)
            .put("storeCreditMinor", v.storeCreditMinor)
            .put("createdByUserId", v.createdByUserId).put("occurredAt", v.occurredAt)
            .put("createdAt", v.createdAt)
        // The settlements key is written only for a non-empty list. For an empty list the key is
        // absent, and decodeReturnSettlements then returns null rather than an empty list.
        if (settlements.isNotEmpty()) {
            val array = org.json.JSONArray()
            // Each payment method is normalized: null becomes empty, the text is uppercased,
            // spaces become underscores, and MOBILE_MONEY is shortened to MOMO. For example,
            // "Mobile money" becomes "MOBILE_MONEY" and then "MOMO", while "bank transfer" becomes
            // "BANK_TRANSFER". A null reference number goes out as an empty string. The array
            // follows the list order, and that order sets the ids assigned on decode.
            settlements.forEach { settlement ->
                array.put(
                    JSONObject()
                        .put("settlementType", settlement.settlementType)
                        .put(
                            "paymentMethod",
                            settlement.paymentMethod.orEmpty().uppercase().replace(" ", "_")
                                .let { if (it == "MOBILE_MONEY") "MOMO" else it }
                        )
                        .put("amountMinor", settlement.amountMinor)
                        .put("referenceNumber", settlement.referenceNumber.orEmpty())
                )
            }
            json.put("settlements", array)
        }
        return json
    }

    /**
     * Rebuilds the settlement rows for a return that the caller has already decoded into value. It
     * returns null when the payload has no settlements key, so callers can tell "not sent" apart
     * from an empty array. An empty array passes through validation and yields an empty list.
     */
    fun decodeReturnSettlements(
        j: JSONObject,
        value: SaleReturnEntity
    ): List<RefundSettlementEntity>? {
        if (!j.has("settlements")) return null
        val array = j.getJSONArray("settlements")
        // An array with more than 30 elements is rejected with IllegalArgumentException before any
        // element is parsed.
        require(array.length() <= 30) { "Too many return settlements" }
        val settlements = (0 until array.length()).map { index ->
            val item = array.getJSONObject(index)
            // The raw value is read with get, so a missing amountMinor throws a JSONException. The
            // type check accepts only values that org.json holds as Int or Long. A Double such as
            // 1250.0 or a String such as "1250" fails with IllegalArgumentException.
            val amount = item.get("amountMinor")
            require(amount is Int || amount is Long) { "Return amount must be an integer" }
            // settlementType is required through getString. paymentMethod and referenceNumber use
            // optString, so a missing key becomes an empty string.
            ReturnSettlement(
                settlementType = item.getString("settlementType"),
                paymentMethod = item.optString("paymentMethod"),
                amountMinor = (amount as Number).toLong(),
                referenceNumber = item.optString("referenceNumber")
            )
        }
        // All parsed settlements are validated together against the return's four amounts before
        // any entity is built. If validate throws, the exception propagates and no rows are
        // returned.
        ReturnSettlementContract.validate(
            settlements,
            debt = value.creditReversalMinor,
            refund = value.settledRefundMinor,
            credit = value.storeCreditMinor,
            total = value.refundAmountMinor
        )
        // Each id is built from the return id and the array position. For example, the second
        // element of return "R1" becomes "R1:SETTLEMENT:1". Re-decoding the same payload therefore
        // reproduces the same ids, while reordering the array changes them. Rows inherit
        // businessId, branchId and createdAt from the return. A blank reference becomes null,
        // which undoes the encoder's empty-string output.
        return settlements.mapIndexed { index, settlement ->
            RefundSettlementEntity(
                id = "${value.id}:SETTLEMENT:$index",
                businessId = value.businessId,
                returnId = value.id,
                settlementType = settlement.settlementType,
                paymentMethod = settlement.paymentMethod,
                amountMinor = settlement.amountMinor,
                referenceNumber = settlement.referenceNumber?.takeIf(String::isNotBlank),
                createdAt = value.createdAt,
                syncState = "SYNCED",
                branchId = value.branchId
            )
        }
    }

    /**
     * returnToStock and disposition are sent as separate fields. decodeSaleReturnItem derives a
     * disposition from returnToStock only when the disposition key is absent.
     */
    fun saleReturnItem(v: SaleReturnItemEntity) = JSONObject()
        .put("id", v.id).put("returnId", v.returnId).put("saleId", v.saleId)
        .put("saleItemId", v.saleItemId).put("productId", v.productId)
        .put("productName", v.productName).put("unitName", v.unitName)
        .put("quantity", v.quantity).put("unitPriceMinor", v.unitPriceMinor)
        .put("subtotalMinor", v.subtotalMinor).put("discountMinor", v.discountMinor)
        .put("taxMinor", v.taxMinor).put("costMinor", v.costMinor)
        .put("refundMinor", v.refundMinor).put("returnToStock", v.returnToStock)
        .put("disposition", v.disposition).put("saleUnit", v.saleUnit)
        .put("unitMultiplier", v.unitMultiplier).put("priceTier", v.priceTier)
        .put("createdAt", v.createdAt)

    /**
     * The movement type is canonicalized before sending, so local ADJUSTMENT_IN and ADJUSTMENT_OUT
     * both go out as ADJUSTMENT. The direction then survives only in the sign of quantityDelta,
     * which decodeMovement uses to restore it.
     */
    fun movement(v: InventoryMovementEntity) = JSONObject()
        .put("id", v.id).put("productId", v.productId)
        .put("movementType", normalizeMovementType(v.movementType, v.quantityDelta))
        .put("quantityDelta", v.quantityDelta).putNullableLong("unitCostMinor", v.unitCostMinor)
        .putNullable("referenceType", v.referenceType).putNullable("referenceId", v.referenceId)
        .putNullable("note", v.note).putNullable("createdByUserId", v.createdByUserId)
        .put("occurredAt", v.occurredAt).put("createdAt", v.createdAt)
        .putNullable("stockBatchId", v.stockBatchId)

    /**
     * paymentMethod is sent as stored. decodePurchase trims and uppercases it and replaces a blank
     * value with "UNKNOWN".
     */
    fun purchase(v: PurchaseEntity) = JSONObject()
        .put("id", v.id).put("supplierId", v.supplierId).put("supplierName", v.supplierName)
        .put("purchaseNumber", v.purchaseNumber).putNullable("invoiceNumber", v.invoiceNumber)
        .put("totalMinor", v.totalMinor).put("amountPaidMinor", v.amountPaidMinor)
        .put("paymentMethod", v.paymentMethod).putNullable("note", v.note).put("receivedAt", v.receivedAt)
        .put("createdByUserId", v.createdByUserId).put("createdAt", v.createdAt)

    /**
     * The optional purchase quantity and unit cost are written as explicit JSON null, so ndouble
     * and nlong in decodePurchaseItem read them back as null rather than 0 or NaN.
     */
    fun purchaseItem(v: PurchaseItemEntity) = JSONObject()
        .put("id", v.id).put("purchaseId", v.purchaseId).put("productId", v.productId)
        .put("productName", v.productName).put("unitName", v.unitName).put("quantity", v.quantity)
        .put("unitCostMinor", v.unitCostMinor).put("lineTotalMinor", v.lineTotalMinor)
        .put("receivedUnit", v.receivedUnit).put("unitMultiplier", v.unitMultiplier)
        .putNullableDouble("purchaseQuantity", v.purchaseQuantity)
        .putNullableLong("purchaseUnitCostMinor", v.purchaseUnitCostMinor)
        .putNullable("stockBatchId", v.stockBatchId)
        .put("createdAt", v.createdAt)

    /**
     * Balance and sale-related amounts are copied as stored and not recomputed. The sale fields
     * are written for every entry type, with whatever values the entity holds.
     */
    fun customerLedger(v: CustomerLedgerEntryEntity) = JSONObject()
        .put("id", v.id).put("customerId", v.customerId).put("entryType", v.entryType)
        .put("amountMinor", v.amountMinor).putNullable("paymentMethod", v.paymentMethod)
        .putNullable("referenceType", v.referenceType).putNullable("referenceId", v.referenceId)
        .putNullable("saleId", v.saleId).putNullable("referenceNumber", v.referenceNumber)
        .put("balanceAfterMinor", v.balanceAfterMinor).put("saleTotalMinor", v.saleTotalMinor)
        .put("initialPaymentMinor", v.initialPaymentMinor)
        .put("openingCreditBalanceMinor", v.openingCreditBalanceMinor)
        .putNullable("note", v.note).put("createdByUserId", v.createdByUserId)
        .put("occurredAt", v.occurredAt).put("createdAt", v.createdAt)

    /**
     * Has the same shape as the customer ledger encoder, with purchaseId in place of the sale
     * fields and no opening-balance amounts.
     */
    fun supplierLedger(v: SupplierLedgerEntryEntity) = JSONObject()
        .put("id", v.id).put("supplierId", v.supplierId).put("entryType", v.entryType)
        .put("amountMinor", v.amountMinor).putNullable("paymentMethod", v.paymentMethod)
        .putNullable("referenceType", v.referenceType).putNullable("referenceId", v.referenceId)
        .putNullable("purchaseId", v.purchaseId).putNullable("referenceNumber", v.referenceNumber)
        .put("balanceAfterMinor", v.balanceAfterMinor).putNullable("note", v.note)
        .put("createdByUserId", v.createdByUserId).put("occurredAt", v.occurredAt)
        .put("createdAt", v.createdAt)

    /**
     * eventType passes through AuditEventContract.canonical here and again in decodeAuditLog. Both
     * "occurredAt" and "createdAt" are filled from the entity's single createdAt value.
     */
    fun auditLog(v: AuditLogEntity) = JSONObject()
        .put("id", v.id).put("eventType", AuditEventContract.canonical(v.eventType))
        .put("eventMessage", v.eventMessage)
        .putNullable("actorUserId", v.actorUserId).putNullable("actorUsername", v.actorUsername)
        .putNullable("actionCode", v.actionCode).putNullable("entityType", v.entityType)
        .putNullable("entityId", v.entityId)
        .put(
            "metadata",
            kotlin.runCatching { JSONObject(v.metadataJson) }.getOrElse {
                // Metadata text that does not parse as a JSON object, including a JSON array, is
                // wrapped as {"raw": text} instead of failing the record. decodeAuditLog later
                // receives this wrapper as an object and stores it unchanged, so the original text
                // is not restored.
                JSONObject().put("raw", v.metadataJson)
            }
        )
        .putNullable("deviceId", v.deviceId).putNullable("deviceName", v.deviceName)
        .put("originPlatform", v.originPlatform)
        .put("occurredAt", v.createdAt).put("createdAt", v.createdAt)

    /**
     * remainingQuantity is not written here. decodeStockBatch defaults it to originalQuantity, so
     * a batch decoded from this output starts with its full original quantity.
     */
    fun stockBatch(v: StockBatchEntity) = JSONObject()
        .put("id", v.id).put("productId", v.productId).put("sourceType", v.sourceType)
        .putNullable("sourceId", v.sourceId).putNullable("lotNumber", v.lotNumber)
        .putNullableLong("manufacturedAt", v.manufacturedAt)
        .putNullableLong("expiryAt", v.expiryAt).put("unitCostMinor", v.unitCostMinor)
        .put("originalQuantity", v.originalQuantity).put("receivedAt", v.receivedAt)
        .put("status", v.status).put("createdAt", v.createdAt).put("updatedAt", v.updatedAt)

    /**
     * The receiving user, receivedAt and the other optional fields go out as JSON null when unset.
     * dispatchedAt is always written as a number.
     */
    fun stockTransfer(v: StockTransferEntity) = JSONObject()
        .put("id", v.id).put("transferNumber", v.transferNumber)
        .put("sourceBranchId", v.sourceBranchId)
        .put("destinationBranchId", v.destinationBranchId).put("status", v.status)
        .putNullable("note", v.note).putNullable("dispatchedByUserId", v.dispatchedByUserId)
        .put("dispatchedAt", v.dispatchedAt).putNullable("receivedByUserId", v.receivedByUserId)
        .putNullableLong("receivedAt", v.receivedAt).put("createdAt", v.createdAt)
        .put("updatedAt", v.updatedAt)

    /**
     * Only the source batch id is sent with the lot, dates and cost. decodeStockTransferItem reads
     * only that id.
     */
    fun stockTransferItem(v: StockTransferItemEntity) = JSONObject()
        .put("id", v.id).put("transferId", v.transferId).put("productId", v.productId)
        .put("quantity", v.quantity)
        .putNullable("sourceStockBatchId", v.sourceStockBatchId)
        .putNullable("lotNumber", v.lotNumber)
        .putNullableLong("manufacturedAt", v.manufacturedAt)
        .putNullableLong("expiryAt", v.expiryAt)
        .put("unitCostMinor", v.unitCostMinor).put("createdAt", v.createdAt)

    fun stockTransferEvent(v: StockTransferEventEntity) = JSONObject()
        .put("id", v.id).put("transferId", v.transferId).put("eventType", v.eventType)
        .put("branchId", v.branchId)
        .putNullable("actorUserId", v.actorUserId).putNullable("note", v.note)
        .put("createdAt", v.createdAt)

    /**
     * The reference number goes out as JSON null when unset. decodeSalePayment later requires
     * paymentMethod to be non-blank.
     */
    fun salePayment(v: SalePaymentEntity) = JSONObject()
        .put("id", v.id).put("saleId", v.saleId).put("paymentMethod", v.paymentMethod)
        .put("amountMinor", v.amountMinor).putNullable("referenceNumber", v.referenceNumber)
        .put("createdAt", v.createdAt)

    fun saleBatchAllocation(v: SaleItemBatchAllocationEntity) = JSONObject()
        .put("id", v.id).put("saleItemId", v.saleItemId).put("stockBatchId", v.stockBatchId)
        .put("quantity", v.quantity).put("createdAt", v.createdAt)

    fun returnBatchAllocation(v: SaleReturnItemBatchAllocationEntity) = JSONObject()
        .put("id", v.id).put("saleReturnItemId", v.saleReturnItemId)
        .put("stockBatchId", v.stockBatchId).put("quantity", v.quantity)
        .put("createdAt", v.createdAt)

    // ---- stock movement type normalization ----
    // Maps alias and legacy movement tokens to the canonical wire vocabulary
    // (SALE, PURCHASE, SALE_RETURN, ...). Direction tokens such as IN / OUT become
    // ADJUSTMENT, a blank token becomes ADJUSTMENT, and unknown tokens pass through.
    fun normalizeMovementType(raw: String, quantityDelta: Double = 0.0): String {
        // The token is trimmed and uppercased, and hyphens and spaces become underscores before
        // matching. For example, " stock-received " becomes "STOCK_RECEIVED" and maps to PURCHASE,
        // "return in" becomes "RETURN_IN" and maps to SALE_RETURN, and "damaged" comes out as
        // "DAMAGED".
        return when (val normalized = raw.trim().uppercase().replace('-', '_').replace(' ', '_')) {
            "OPENING", "OPENING_STOCK" -> "OPENING"
            "PURCHASE", "PURCHASE_RECEIVED", "STOCK_RECEIVED", "RECEIVED", "RECEIVE" -> "PURCHASE"
            "PURCHASE_RETURN", "PURCHASE_RETURN_OUT", "SUPPLIER_RETURN" -> "PURCHASE_RETURN"
            "SALE", "SALE_OUT" -> "SALE"
            "SALE_RETURN", "RETURN_IN", "CANCEL_IN", "REFUND_IN" -> "SALE_RETURN"
            "ADJUSTMENT", "ADJUST_UP", "ADJUST_DOWN",
            "IN", "OUT",
            "ADJUSTMENT_IN", "ADJUSTMENT_OUT" -> "ADJUSTMENT"
            "TRANSFER_IN" -> "TRANSFER_IN"
            "TRANSFER_OUT" -> "TRANSFER_OUT"
            "" -> "ADJUSTMENT"
            else -> normalized
        }
    }

    /**
     * Starts from the canonical type and restores a direction only for ADJUSTMENT, using the sign
     * of the delta. ("adjust-down", -3.0) becomes ADJUSTMENT_OUT. ("IN", 0.0) becomes
     * ADJUSTMENT_IN, because zero is not negative. ("sale", -1.0) stays SALE. A blank token also
     * resolves to ADJUSTMENT_IN or ADJUSTMENT_OUT.
     */
    fun localMovementType(raw: String, quantityDelta: Double = 0.0): String {
        val canonical = normalizeMovementType(raw, quantityDelta)
        return if (canonical != "ADJUSTMENT") canonical
        else if (quantityDelta < 0.0) "ADJUSTMENT_OUT" else "ADJUSTMENT_IN"
    }

    // ---- decoders ----
    fun decodeAuditLog(j: JSONObject, businessId: String) = AuditLogEntity(
        id = j.req("id"),
        businessId = businessId,
        actorUserId = j.nstr("actorUserId"),
        actorUsername = j.nstr("actorUsername"),
        eventType = AuditEventContract.canonical(j.optString("eventType")),
        eventMessage = j.optString("eventMessage", "Operational event").ifBlank {
            "Operational event"
        },
        actionCode = j.nstr("actionCode"),
        entityType = j.nstr("entityType"),
        entityId = j.nstr("entityId"),
        metadataJson = when (val value = j.opt("metadata")) {
            is JSONObject -> value.toString()
            // opt returns JSONObject.NULL for an explicit null, and that is not Kotlin null. So
            // only a missing key reaches this branch, which reads a metadataJson string and
            // defaults to "{}". An explicit null, array, string or number is wrapped as {"value":
            // ...}. The entity's createdAt comes from occurredAt, then createdAt, then the current
            // clock.
            null -> j.optString("metadataJson", "{}").ifBlank { "{}" }
            else -> JSONObject().put("value", value).toString()
        },
        deviceId = j.nstr("deviceId"),
        deviceName = j.nstr("deviceName"),
        originPlatform = j.optString("originPlatform", "desktop").ifBlank { "desktop" },
        syncState = "SYNCED",
        createdAt = j.timeMs("occurredAt", j.timeMs("createdAt", System.currentTimeMillis()))
    )

    /**
     * An absent trackStock defaults to true; a present non-Boolean value is rejected.
     */
    fun productTrackStock(j: JSONObject): Boolean {
        // has() is true for a key mapped to JSON null, so an explicit null is not defaulted to
        // true. It reaches the Boolean check below and fails.
        if (!j.has("trackStock")) {
            return true
        }
        val value = j.get("trackStock")
        // Strings such as "true" and numbers such as 1 are rejected too, even though optBoolean
        // would accept the string. The exception fails the whole decodeProduct call.
        if (value !is Boolean) {
            throw IllegalArgumentException(
                "Stock tracking compatibility: trackStock must be a Boolean."
            )
        }
        return value
    }

    /**
     * id, sku and name are required, and req throws IllegalStateException if any is missing or
     * blank. Prices default to 0 through optLong. lowStockUsesDefault defaults to whether
     * lowStockThreshold is missing or null. So a payload without a threshold decodes to threshold
     * 0.0 with usesDefault true, while a threshold of 5 without the flag gives usesDefault false.
     * Expiry tries "expiryDate" first and then "expiryAt"; an unparseable value yields null.
     */
    fun decodeProduct(j: JSONObject, businessId: String) = ProductEntity(
        id = j.req("id"), businessId = businessId, sku = j.req("sku"), barcode = j.nstr("barcode"),
        name = j.req("name"), categoryName = j.nstr("categoryName"), unitName = j.optString("unitName", "pcs"),
        costPriceMinor = j.optLong("costPriceMinor"), retailPriceMinor = j.optLong("retailPriceMinor"),
        wholesalePriceMinor = j.nlong("wholesalePriceMinor"),
        wholesaleEnabled = j.optBoolean("wholesaleEnabled"),
        lowStockThreshold = j.optDouble("lowStockThreshold", 0.0),
        lowStockUsesDefault = j.optBoolean("lowStockUsesDefault", j.isNull("lowStockThreshold")),
        trackStock = productTrackStock(j),
        isActive = j.optBoolean("isActive", true), createdAt = j.timeMs("createdAt"), updatedAt = j.timeMs("updatedAt"),
        syncState = "SYNCED",
        expiryAt = j.ntimeMs("expiryDate") ?: j.ntimeMs("expiryAt"),
        packQuantity = j.optDouble("packQuantity", 1.0),
        packPriceMinor = j.optLong("packPriceMinor", 0L),
        boxQuantity = j.optDouble("boxQuantity", 1.0),
        boxPriceMinor = j.optLong("boxPriceMinor", 0L),
        defaultSaleUnit = j.optString("defaultSaleUnit", "piece").ifBlank { "piece" },
        packWholesalePriceMinor = j.optLong("packWholesalePriceMinor", 0L),
        boxWholesalePriceMinor = j.optLong("boxWholesalePriceMinor", 0L),
        packsPerBox = j.optDouble("packsPerBox", 0.0),
        unitPricingConfigJson = j.optString("unitPricingConfig", "{}").ifBlank { "{}" }
    )

    fun decodeCustomer(
        j: JSONObject,
        businessId: String,
        fallbackCreditLimitMinor: Long = 0L
    ) = run {
        // nstr turns blank text into null before normalization is attempted. A null value is
        // passed to the normalizers as an empty string.
        val remotePhone = j.nstr("phone")
        val remoteEmail = j.nstr("email")
        // A non-empty remote contact that cannot be normalized is kept as trimmed
        // text instead of being dropped.
        val localPhone = runCatching { CustomerContract.normalizePhone(remotePhone.orEmpty()) }
            .getOrNull() ?: remotePhone?.trim()?.takeIf(String::isNotBlank)
        // The email fallback also lowercases the trimmed text, while the phone fallback keeps its
        // case. If the remote value was null or blank, both fallbacks end as null.
        val localEmail = runCatching { CustomerContract.normalizeEmail(remoteEmail.orEmpty()) }
            .getOrNull() ?: remoteEmail?.trim()?.lowercase()?.takeIf(String::isNotBlank)
        // The name must be non-blank and then goes through CustomerContract.cleanName. Address and
        // note are trimmed, and a blank result becomes null.
        CustomerEntity(
        id = j.req("id"), businessId = businessId, name = CustomerContract.cleanName(j.req("name")),
        phone = localPhone, email = localEmail,
        address = j.nstr("address")?.trim()?.takeIf(String::isNotBlank),
        note = j.nstr("note")?.trim()?.takeIf(String::isNotBlank),
        // An absent or null credit limit falls back to the caller-supplied value.
        creditLimitMinor = (if (j.has("creditLimitMinor") && !j.isNull("creditLimitMinor")) {
            // A present value is read with optLong, so a non-numeric string becomes 0. The result
            // is then clamped at zero. For example, -500 becomes 0, a missing limit with a
            // fallback of 2000 gives 2000, and a fallback of -100 gives 0.
            j.optLong("creditLimitMinor", 0L)
        } else fallbackCreditLimitMinor).coerceAtLeast(0L),
        isActive = j.optBoolean("isActive", true), createdAt = j.timeMs("createdAt"),
        updatedAt = j.timeMs("updatedAt"), syncState = "SYNCED"
    )
    }

    /**
     * Unlike decodeCustomer, contact fields are not normalized or trimmed. Blank text only becomes
     * null through nstr.
     */
    fun decodeSupplier(j: JSONObject, businessId: String) = SupplierEntity(
        id = j.req("id"), businessId = businessId, name = j.req("name"),
        phone = j.nstr("phone"), email = j.nstr("email"), address = j.nstr("address"),
        contactPerson = j.nstr("contactPerson"), note = j.nstr("note"),
        isActive = j.optBoolean("isActive", true), createdAt = j.timeMs("createdAt"),
        updatedAt = j.timeMs("updatedAt"), syncState = "SYNCED"
    )

    fun decodeExpenseCategory(j: JSONObject, businessId: String) = ExpenseCategoryEntity(
        id = j.req("id"), businessId = businessId, name = j.req("name"),
        isActive = j.optBoolean("isActive", true), createdAt = j.timeMs("createdAt"),
        updatedAt = j.timeMs("updatedAt"), syncState = "SYNCED"
    )

    /**
     * amountMinor defaults to 0. If canonicalPaymentMethod throws, the raw method is kept, trimmed
     * and uppercased, so an unrecognized method is still stored. A blank status becomes "ACTIVE".
     * reversedAt becomes null when it is missing or unparseable.
     */
    fun decodeExpense(j: JSONObject, businessId: String) = ExpenseEntity(
        id = j.req("id"), businessId = businessId, categoryId = j.req("categoryId"),
        categoryName = j.req("categoryName"), amountMinor = j.optLong("amountMinor"),
        paymentMethod = runCatching { ExpenseTwinContract.canonicalPaymentMethod(j.optString("paymentMethod")) }
            .getOrElse { j.optString("paymentMethod").trim().uppercase() },
        description = j.nstr("description"),
        reference = j.nstr("reference"), note = j.nstr("note"), spentAt = j.timeMs("spentAt"),
        createdByUserId = j.optString("createdByUserId"), createdAt = j.timeMs("createdAt"),
        updatedAt = j.timeMs("updatedAt"), syncState = "SYNCED",
        status = j.optString("status", "ACTIVE").ifBlank { "ACTIVE" },
        reversalOfExpenseId = j.nstr("reversalOfExpenseId"),
        reversedByUserId = j.nstr("reversedByUserId"),
        reversedAt = j.ntimeMs("reversedAt"), reversalReason = j.nstr("reversalReason")
    )

    /**
     * saleNumber is required. Amounts default to 0, and a missing or blank paymentMethod becomes
     * "UNKNOWN". A blank customerId becomes null. A missing cashierUserId becomes an empty string,
     * not null.
     */
    fun decodeSale(j: JSONObject, businessId: String) = SaleEntity(
        id = j.req("id"), businessId = businessId, saleNumber = j.req("saleNumber"),
        cashierUserId = j.optString("cashierUserId"), subtotalMinor = j.optLong("subtotalMinor"),
        discountMinor = j.optLong("discountMinor"), totalMinor = j.optLong("totalMinor"),
        paymentMethod = j.optString("paymentMethod").ifBlank { "UNKNOWN" }, amountPaidMinor = j.optLong("amountPaidMinor"),
        changeDueMinor = j.optLong("changeDueMinor"), status = j.optString("status", "COMPLETED"),
        note = j.nstr("note"), completedAt = j.timeMs("completedAt"), createdAt = j.timeMs("createdAt"),
        syncState = "SYNCED",
        customerId = j.nstr("customerId"),
        taxMinor = j.optLong("taxMinor", 0L),
        totalCostMinor = j.optLong("totalCostMinor", 0L),
        grossProfitMinor = j.optLong("grossProfitMinor", 0L)
    )

    /**
     * saleUnit falls back to unitName and then to "piece". With unitName "box" and no saleUnit, it
     * becomes "box". With neither key, unitName becomes "pcs" while saleUnit becomes "piece". A
     * missing quantity decodes to NaN through optDouble.
     */
    fun decodeSaleItem(j: JSONObject, businessId: String) = SaleItemEntity(
        id = j.req("id"), saleId = j.req("saleId"), businessId = businessId, productId = j.req("productId"),
        productName = j.req("productName"), sku = j.optString("sku"), unitName = j.optString("unitName", "pcs"),
        quantity = j.optDouble("quantity"), unitPriceMinor = j.optLong("unitPriceMinor"),
        unitCostMinor = j.optLong("unitCostMinor"), lineSubtotalMinor = j.optLong("lineSubtotalMinor"),
        discountMinor = j.optLong("discountMinor"), lineTotalMinor = j.optLong("lineTotalMinor"),
        createdAt = j.timeMs("createdAt"), syncState = "SYNCED",
        lineTaxMinor = j.optLong("lineTaxMinor", 0L),
        lineProfitMinor = j.optLong("lineProfitMinor", 0L),
        saleUnit = j.optString("saleUnit", j.optString("unitName", "piece")).ifBlank { "piece" },
        unitMultiplier = j.optDouble("unitMultiplier", 1.0),
        priceTier = j.optString("priceTier", "retail").ifBlank { "retail" }
    )

    fun decodeSaleReturn(j: JSONObject, businessId: String): SaleReturnEntity {
        // returnType is required because it decides financialStatus below.
        val returnType = j.req("returnType")
        // A missing or blank status becomes "COMPLETED". This value is used only when the return
        // is not a cancel.
        val rawStatus = j.optString("status", "COMPLETED").ifBlank { "COMPLETED" }
        // For example, a payload with refundAmountMinor 1500 and no breakdown decodes to subtotal
        // 1500, settledRefund 1500, creditReversal 0 and storeCredit 0. Any returnType equal to
        // "cancel", in any case, forces financialStatus to CANCELLED whatever the status says.
        // Settlement rows are decoded separately by passing this entity to
        // decodeReturnSettlements.
        return SaleReturnEntity(
            id = j.req("id"), businessId = businessId, saleId = j.req("saleId"), returnNumber = j.req("returnNumber"),
            returnType = returnType, refundMethod = j.optString("refundMethod").ifBlank { "UNKNOWN" },
            refundAmountMinor = j.optLong("refundAmountMinor"), reason = j.optString("reason"),
            createdByUserId = j.optString("createdByUserId"), occurredAt = j.timeMs("occurredAt"),
            createdAt = j.timeMs("createdAt"),
            syncState = "SYNCED",
            subtotalMinor = j.optLong("subtotalMinor", j.optLong("refundAmountMinor", 0L)),
            discountMinor = j.optLong("discountMinor", 0L),
            taxMinor = j.optLong("taxMinor", 0L),
            financialStatus = if (returnType.equals("CANCEL", ignoreCase = true)) "CANCELLED" else rawStatus,
            approvedByUserId = j.nstr("approvedByUserId"),
            refundReference = j.nstr("refundReference"),
            creditReversalMinor = j.optLong("creditReversalMinor", 0L),
            settledRefundMinor = j.optLong("settledRefundMinor", j.optLong("refundAmountMinor", 0L)),
            storeCreditMinor = j.optLong("storeCreditMinor", 0L)
        )
    }

    /**
     * No businessId is taken here. productName comes from the payload, then from the trimmed
     * fallback, and otherwise error throws IllegalStateException. When disposition is absent,
     * returnToStock false gives "NO_RESTOCK". An explicit blank disposition becomes "SELLABLE"
     * even when returnToStock is false. subtotalMinor defaults to refundMinor.
     */
    fun decodeSaleReturnItem(
        j: JSONObject,
        fallbackProductName: String? = null
    ) = SaleReturnItemEntity(
        id = j.req("id"), returnId = j.req("returnId"), saleId = j.req("saleId"),
        saleItemId = j.req("saleItemId"), productId = j.req("productId"),
        productName = j.optString("productName").trim().takeIf { it.isNotBlank() }
            ?: fallbackProductName?.trim()?.takeIf { it.isNotBlank() }
            ?: error("Missing productName"),
        unitName = j.optString("unitName", "pcs"),
        quantity = j.optDouble("quantity"), unitPriceMinor = j.optLong("unitPriceMinor"),
        refundMinor = j.optLong("refundMinor"), createdAt = j.timeMs("createdAt"),
        syncState = "SYNCED",
        subtotalMinor = j.optLong("subtotalMinor", j.optLong("refundMinor", 0L)),
        discountMinor = j.optLong("discountMinor", 0L),
        taxMinor = j.optLong("taxMinor", 0L),
        costMinor = j.optLong("costMinor", 0L),
        returnToStock = j.optBoolean("returnToStock", true),
        disposition = j.optString("disposition", if (j.optBoolean("returnToStock", true)) "SELLABLE" else "NO_RESTOCK").ifBlank { "SELLABLE" },
        saleUnit = j.optString("saleUnit", "piece").ifBlank { "piece" },
        unitMultiplier = j.optDouble("unitMultiplier", 1.0),
        priceTier = j.optString("priceTier", "retail").ifBlank { "retail" }
    )

    /**
     * movementType is required. A missing quantityDelta reads as NaN, and NaN is not below zero.
     * So a missing delta on an adjustment decodes as ADJUSTMENT_IN with a NaN quantity.
     */
    fun decodeMovement(j: JSONObject, businessId: String) = InventoryMovementEntity(
        id = j.req("id"), businessId = businessId, productId = j.req("productId"),
        movementType = localMovementType(j.req("movementType"), j.optDouble("quantityDelta")),
        quantityDelta = j.optDouble("quantityDelta"), unitCostMinor = j.nlong("unitCostMinor"),
        referenceType = j.nstr("referenceType"), referenceId = j.nstr("referenceId"),
        note = j.nstr("note"), createdByUserId = j.nstr("createdByUserId"),
        occurredAt = j.timeMs("occurredAt"), createdAt = j.timeMs("createdAt"),
        syncState = "SYNCED",
        stockBatchId = j.nstr("stockBatchId")
    )

    /**
     * The supplier id and name and the purchase number are required. The payment method is trimmed
     * and uppercased, and a blank value becomes "UNKNOWN".
     */
    fun decodePurchase(j: JSONObject, businessId: String) = PurchaseEntity(
        id = j.req("id"), businessId = businessId, supplierId = j.req("supplierId"),
        supplierName = j.req("supplierName"), purchaseNumber = j.req("purchaseNumber"),
        invoiceNumber = j.nstr("invoiceNumber"), totalMinor = j.optLong("totalMinor"),
        amountPaidMinor = j.optLong("amountPaidMinor"),
        paymentMethod = j.optString("paymentMethod").trim().uppercase().ifBlank { "UNKNOWN" },
        note = j.nstr("note"),
        receivedAt = j.timeMs("receivedAt"), createdByUserId = j.optString("createdByUserId"),
        createdAt = j.timeMs("createdAt"), syncState = "SYNCED"
    )

    /**
     * receivedUnit uses the same fallback chain as saleUnit: receivedUnit, then unitName, then
     * "piece". Meanwhile unitName itself defaults to "pcs".
     */
    fun decodePurchaseItem(j: JSONObject, businessId: String) = PurchaseItemEntity(
        id = j.req("id"), purchaseId = j.req("purchaseId"), businessId = businessId,
        productId = j.req("productId"), productName = j.req("productName"),
        unitName = j.optString("unitName", "pcs"), quantity = j.optDouble("quantity"),
        unitCostMinor = j.optLong("unitCostMinor"), lineTotalMinor = j.optLong("lineTotalMinor"),
        createdAt = j.timeMs("createdAt"), syncState = "SYNCED",
        receivedUnit = j.optString("receivedUnit", j.optString("unitName", "piece")).ifBlank { "piece" },
        unitMultiplier = j.optDouble("unitMultiplier", 1.0),
        // Optional receive facts; absent fields decode as null.
        purchaseQuantity = j.ndouble("purchaseQuantity"),
        purchaseUnitCostMinor = j.nlong("purchaseUnitCostMinor"),
        stockBatchId = j.nstr("stockBatchId")
    )

    /**
     * Balance and sale amounts default to 0 when absent and are stored as sent, without being
     * recomputed from other entries.
     */
    fun decodeCustomerLedger(j: JSONObject, businessId: String) = CustomerLedgerEntryEntity(
        id = j.req("id"), businessId = businessId, customerId = j.req("customerId"),
        entryType = j.req("entryType"), amountMinor = j.optLong("amountMinor"),
        paymentMethod = j.nstr("paymentMethod"), referenceType = j.nstr("referenceType"),
        referenceId = j.nstr("referenceId"), note = j.nstr("note"),
        createdByUserId = j.optString("createdByUserId"), occurredAt = j.timeMs("occurredAt"),
        createdAt = j.timeMs("createdAt"), syncState = "SYNCED",
        saleId = j.nstr("saleId"), referenceNumber = j.nstr("referenceNumber"),
        balanceAfterMinor = j.optLong("balanceAfterMinor", 0L),
        saleTotalMinor = j.optLong("saleTotalMinor", 0L),
        initialPaymentMinor = j.optLong("initialPaymentMinor", 0L),
        openingCreditBalanceMinor = j.optLong("openingCreditBalanceMinor", 0L)
    )

    fun decodeSupplierLedger(j: JSONObject, businessId: String) = SupplierLedgerEntryEntity(
        id = j.req("id"), businessId = businessId, supplierId = j.req("supplierId"),
        entryType = j.req("entryType"), amountMinor = j.optLong("amountMinor"),
        paymentMethod = j.nstr("paymentMethod"), referenceType = j.nstr("referenceType"),
        referenceId = j.nstr("referenceId"), note = j.nstr("note"),
        createdByUserId = j.optString("createdByUserId"), occurredAt = j.timeMs("occurredAt"),
        createdAt = j.timeMs("createdAt"), syncState = "SYNCED",
        purchaseId = j.nstr("purchaseId"), referenceNumber = j.nstr("referenceNumber"),
        balanceAfterMinor = j.optLong("balanceAfterMinor", 0L)
    )

    /**
     * remainingQuantity defaults to originalQuantity, and both are NaN if originalQuantity is
     * missing. updatedAt falls back to createdAt, and then to 0. A blank sourceType becomes
     * "manual" and a blank status becomes "ACTIVE".
     */
    fun decodeStockBatch(j: JSONObject, businessId: String) = StockBatchEntity(
        id = j.req("id"), businessId = businessId, productId = j.req("productId"),
        sourceType = j.optString("sourceType", "manual").ifBlank { "manual" },
        sourceId = j.nstr("sourceId"), lotNumber = j.nstr("lotNumber"),
        manufacturedAt = j.ntimeMs("manufacturedAt"), expiryAt = j.ntimeMs("expiryAt"),
        unitCostMinor = j.optLong("unitCostMinor", 0L),
        originalQuantity = j.optDouble("originalQuantity"),
        remainingQuantity = j.optDouble("remainingQuantity", j.optDouble("originalQuantity")),
        receivedAt = j.timeMs("receivedAt"), status = j.optString("status", "ACTIVE").ifBlank { "ACTIVE" },
        createdAt = j.timeMs("createdAt"), updatedAt = j.timeMs("updatedAt", j.timeMs("createdAt")),
        syncState = "SYNCED"
    )

    /**
     * Both branch ids are required. dispatchedAt and createdAt each fall back to the other, so
     * either one alone fills both, and if both are missing both become 0. A blank status becomes
     * "IN_TRANSIT".
     */
    fun decodeStockTransfer(j: JSONObject, businessId: String) = StockTransferEntity(
        id = j.req("id"), businessId = businessId, transferNumber = j.req("transferNumber"),
        sourceBranchId = j.req("sourceBranchId"),
        destinationBranchId = j.req("destinationBranchId"),
        status = j.optString("status", "IN_TRANSIT").ifBlank { "IN_TRANSIT" },
        note = j.nstr("note"), dispatchedByUserId = j.nstr("dispatchedByUserId"),
        dispatchedAt = j.timeMs("dispatchedAt", j.timeMs("createdAt")),
        receivedByUserId = j.nstr("receivedByUserId"), receivedAt = j.ntimeMs("receivedAt"),
        createdAt = j.timeMs("createdAt", j.timeMs("dispatchedAt")),
        updatedAt = j.timeMs("updatedAt", j.timeMs("createdAt")),
        syncState = "SYNCED"
    )

    /**
     * The payload has no updatedAt, so createdAt is used. Only sourceStockBatchId is read;
     * destinationStockBatchId stays null.
     */
    fun decodeStockTransferItem(j: JSONObject, businessId: String) = StockTransferItemEntity(
        id = j.req("id"), businessId = businessId, transferId = j.req("transferId"),
        productId = j.req("productId"), quantity = j.optDouble("quantity"),
        sourceStockBatchId = j.nstr("sourceStockBatchId"),
        lotNumber = j.nstr("lotNumber"), manufacturedAt = j.ntimeMs("manufacturedAt"),
        expiryAt = j.ntimeMs("expiryAt"), unitCostMinor = j.optLong("unitCostMinor", 0L),
        createdAt = j.timeMs("createdAt"),
        updatedAt = j.timeMs("createdAt"),
        syncState = "SYNCED"
    )

    /**
     * eventType and branchId are required, so an event without a branch fails the record.
     */
    fun decodeStockTransferEvent(j: JSONObject, businessId: String) =
        StockTransferEventEntity(
            id = j.req("id"), businessId = businessId, transferId = j.req("transferId"),
            eventType = j.req("eventType"), branchId = j.req("branchId"),
            actorUserId = j.nstr("actorUserId"), note = j.nstr("note"),
            createdAt = j.timeMs("createdAt"), syncState = "SYNCED"
        )

    /**
     * paymentMethod is required here, so a payment without a method fails the record. decodeSale
     * instead defaults a missing method to "UNKNOWN".
     */
    fun decodeSalePayment(j: JSONObject, businessId: String) = SalePaymentEntity(
        id = j.req("id"), saleId = j.req("saleId"), businessId = businessId,
        paymentMethod = j.req("paymentMethod"), amountMinor = j.optLong("amountMinor"),
        referenceNumber = j.nstr("referenceNumber"), createdAt = j.timeMs("createdAt"),
        syncState = "SYNCED"
    )

    /**
     * stockBatchId is required. A missing quantity decodes to NaN.
     */
    fun decodeSaleBatchAllocation(j: JSONObject, businessId: String) =
        SaleItemBatchAllocationEntity(
            id = j.req("id"), saleItemId = j.req("saleItemId"), businessId = businessId,
            stockBatchId = j.req("stockBatchId"), quantity = j.optDouble("quantity"),
            createdAt = j.timeMs("createdAt"), syncState = "SYNCED"
        )

    /**
     * The return item id and stockBatchId are required. A missing quantity decodes to NaN.
     */
    fun decodeReturnBatchAllocation(j: JSONObject, businessId: String) =
        SaleReturnItemBatchAllocationEntity(
            id = j.req("id"), saleReturnItemId = j.req("saleReturnItemId"),
            businessId = businessId, stockBatchId = j.req("stockBatchId"),
            quantity = j.optDouble("quantity"), createdAt = j.timeMs("createdAt"),
            syncState = "SYNCED"
        )
}

/**
 * org.json's put with a null value removes the key. Substituting JSONObject.NULL keeps the key
 * present with an explicit null, which the decoders' has/isNull checks rely on.
 */
internal fun JSONObject.putNullable(key: String, value: String?): JSONObject = put(key, value ?: JSONObject.NULL)

internal fun JSONObject.putNullableLong(key: String, value: Long?): JSONObject = put(key, value ?: JSONObject.NULL)

internal fun JSONObject.putNullableDouble(key: String, value: Double?): JSONObject = put(key, value ?: JSONObject.NULL)

/**
 * Returns null for an absent key, an explicit null, or blank text. Non-string values come back as
 * their text form, so 42 becomes "42". Non-blank text is returned untrimmed.
 */
internal fun JSONObject.nstr(key: String): String? =
    if (has(key) && !isNull(key)) {
        optString(key).takeIf { it.isNotBlank() }
    } else {
        null
    }

/**
 * A present value that optLong cannot convert gives optLong's default of 0, not null. A fractional
 * number such as 12.9 is truncated to 12.
 */
internal fun JSONObject.nlong(key: String): Long? =
    if (has(key) && !isNull(key)) {
        optLong(key)
    } else {
        null
    }

/**
 * A present value that optDouble cannot convert gives NaN, not null.
 */
internal fun JSONObject.ndouble(key: String): Double? =
    if (has(key) && !isNull(key)) {
        optDouble(key)
    } else {
        null
    }

/**
 * Throws IllegalStateException naming the key when it is missing or its text is blank. Surrounding
 * whitespace on valid values is kept.
 */
internal fun JSONObject.req(key: String): String =
    optString(key).takeIf { it.isNotBlank() } ?: throw IllegalStateException("Missing $key")

/**
 * Returns null when the key is missing, null, blank or unparseable, because parseCloudTimeMs gets
 * a null fallback.
 */
internal fun JSONObject.ntimeMs(key: String): Long? =
    if (!has(key) || isNull(key)) null else parseCloudTimeMs(opt(key), fallback = null)

/**
 * Returns the fallback, which defaults to 0, in the same missing, null, blank and unparseable
 * cases where ntimeMs returns null.
 */
internal fun JSONObject.timeMs(key: String, fallback: Long = 0L): Long =
    if (!has(key) || isNull(key)) fallback else parseCloudTimeMs(opt(key), fallback) ?: fallback

/**
 * Tries the formats in a fixed order and returns at the first success: a JSON number, then an
 * integer string, then an ISO instant, then an offset date-time, then a local date-time, then a
 * bare date. Anything else yields the fallback.
 */
private fun parseCloudTimeMs(raw: Any?, fallback: Long?): Long? {
    if (raw == null || raw == JSONObject.NULL) return fallback
    // A fractional number is truncated by toLong before normalization, so 1700000000.9 becomes
    // 1700000000 and is then scaled to 1700000000000.
    if (raw is Number) return raw.toLong().normalizeEpoch()
    val value = raw.toString().trim()
    if (value.isBlank()) return fallback
    // An integer string gets the same epoch scaling as a JSON number, so "1700000000" becomes
    // 1700000000000.
    value.toLongOrNull()?.let { return it.normalizeEpoch() }
    runCatching { Instant.parse(value).toEpochMilli() }.getOrNull()?.let { return it }
    runCatching { OffsetDateTime.parse(value).toInstant().toEpochMilli() }.getOrNull()?.let { return it }
    // Replacing the space lets a date-time written with a space separator parse as ISO local.
    // Local date-times carry no offset and are read as UTC.
    val isoLocal = value.replace(' ', 'T')
    runCatching { LocalDateTime.parse(isoLocal).toInstant(ZoneOffset.UTC).toEpochMilli() }.getOrNull()?.let { return it }
    // A bare date parses from the unmodified text and resolves to midnight UTC.
    runCatching { LocalDate.parse(value).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli() }.getOrNull()?.let { return it }
    return fallback
}

/**
 * Values whose magnitude is from 1 to 9999999999 are multiplied by 1000, and larger values pass
 * through unchanged. So 1700000000 becomes 1700000000000, 1700000000000 stays as it is, -60
 * becomes -60000, and 0 stays 0.
 */
private fun Long.normalizeEpoch(): Long =
    if (abs(this) in 1L..9999999999L) this * 1000L else this
