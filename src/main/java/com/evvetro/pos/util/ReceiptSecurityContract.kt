package com.evvetro.pos.util

import java.math.BigDecimal
import java.security.MessageDigest
import org.json.JSONObject

/**
 * The portable receipt contract: the canonical sale snapshot that gets hashed, the envelope that
 * gets signed, the chain hash that links records, and the verification code printed on receipts.
 * Canonical JSON sorts object keys and writes decimals without trailing zeros, so the same facts
 * always give the same bytes.
 */
object ReceiptSecurityContract {
    const val PAYLOAD_VERSION = 5
    private const val CODE_PREFIX = "WT-"
    private const val KEY_PREFIX = "WTKEY-"

    data class SaleFact(
        val saleNumber: String,
        val subtotalMinor: Long,
        val discountMinor: Long,
        val taxMinor: Long,
        val totalMinor: Long,
        val completedAt: Long
    )

    data class ItemFact(
        val productName: String,
        val sku: String,
        val unitPriceMinor: Long,
        val quantity: Double,
        val lineSubtotalMinor: Long,
        val lineDiscountMinor: Long,
        val lineTaxMinor: Long,
        val lineTotalMinor: Long,
        val saleUnit: String,
        val unitMultiplier: Double,
        val priceTier: String
    )

    data class PaymentFact(
        val method: String,
        val amountMinor: Long,
        val reference: String
    )

    /** Items and payments keep the order given; callers pass them in stored order. */
    fun saleSnapshot(sale: SaleFact, items: List<ItemFact>, payments: List<PaymentFact>): Map<String, Any?> = mapOf(
        "payload_version" to PAYLOAD_VERSION,
        "receipt_type" to "SALE",
        "sale" to mapOf(
            "sale_number" to sale.saleNumber,
            "subtotal_minor" to sale.subtotalMinor,
            "discount_minor" to sale.discountMinor,
            "tax_minor" to sale.taxMinor,
            "total_minor" to sale.totalMinor,
            "completed_at" to sale.completedAt
        ),
        "items" to items.map {
            mapOf(
                "product_name" to it.productName,
                "sku" to it.sku,
                "unit_price_minor" to it.unitPriceMinor,
                "quantity" to decimal(it.quantity),
                "line_subtotal_minor" to it.lineSubtotalMinor,
                "line_discount_minor" to it.lineDiscountMinor,
                "line_tax_minor" to it.lineTaxMinor,
                "line_total_minor" to it.lineTotalMinor,
                "sale_unit" to it.saleUnit,
                "unit_multiplier" to decimal(it.unitMultiplier),
                "price_tier" to it.priceTier
            )
        },
        "payments" to payments.map {
            mapOf("method" to it.method, "amount_minor" to it.amountMinor, "reference" to it.reference)
        }
    )

    fun canonicalJson(payload: Any?): String = when (payload) {
        null -> "null"
        is String -> JSONObject.quote(payload)
        is Double, is Float -> decimal((payload as Number).toDouble())
        is Number, is Boolean -> payload.toString()
        is Map<*, *> -> payload.entries.sortedBy { it.key.toString() }
            .joinToString(",", "{", "}") { JSONObject.quote(it.key.toString()) + ":" + canonicalJson(it.value) }
        is Iterable<*> -> payload.joinToString(",", "[", "]") { canonicalJson(it) }
        else -> JSONObject.quote(payload.toString())
    }

    fun payloadHash(payload: Any?): String = payloadHashFromCanonicalJson(canonicalJson(payload))

    fun payloadHashFromCanonicalJson(canonicalJson: String): String = sha256Hex(canonicalJson.toByteArray(Charsets.UTF_8))

    fun envelope(
        receiptType: String,
        entityIdRef: String,
        receiptNumber: String,
        payloadVersion: Int,
        payloadHash: String,
        previousChainHash: String,
        sealedAt: String
    ): Map<String, Any?> = mapOf(
        "receipt_type" to receiptType,
        "entity_id_ref" to entityIdRef,
        "receipt_number" to receiptNumber,
        "payload_version" to payloadVersion,
        "payload_hash" to payloadHash.uppercase(),
        "previous_chain_hash" to previousChainHash.uppercase(),
        "sealed_at" to sealedAt
    )

    /** Envelopes before version 5 signed a numeric entity id instead of the receipt reference. */
    fun legacyEnvelope(
        receiptType: String,
        entityId: Long,
        receiptNumber: String,
        payloadVersion: Int,
        payloadHash: String,
        previousChainHash: String,
        sealedAt: String
    ): Map<String, Any?> = mapOf(
        "receipt_type" to receiptType,
        "entity_id" to entityId,
        "receipt_number" to receiptNumber,
        "payload_version" to payloadVersion,
        "payload_hash" to payloadHash.uppercase(),
        "previous_chain_hash" to previousChainHash.uppercase(),
        "sealed_at" to sealedAt
    )

    fun canonicalBytes(envelope: Map<String, Any?>): ByteArray = canonicalJson(envelope).toByteArray(Charsets.UTF_8)

    fun keyId(publicKey: ByteArray): String = KEY_PREFIX + sha256Hex(publicKey).take(16)

    /** Upper-case SHA-256 over the envelope bytes, the signature text and sealedAt, newline-separated. */
    fun chainHash(envelopeBytes: ByteArray, signatureB64: String, sealedAt: String): String =
        sha256Hex(envelopeBytes + "\n$signatureB64\n$sealedAt".toByteArray(Charsets.UTF_8))

    /** "WT-" and the first 16 hex digits of the chain hash in groups of four. */
    fun verificationCode(chainHash: String): String =
        CODE_PREFIX + chainHash.uppercase().take(16).chunked(4).joinToString("-")

    /** The fields a key registration sends, signed by the key itself as proof of possession. */
    fun registrationBinding(
        cloudBusinessId: String,
        deviceId: String,
        deviceFingerprint: String,
        publicKeyId: String,
        publicKeyB64: String
    ): Map<String, Any?> = mapOf(
        "algorithm" to "Ed25519",
        "business_id" to cloudBusinessId,
        "device_id" to deviceId,
        "device_fingerprint" to deviceFingerprint,
        "key_id" to publicKeyId,
        "public_key_b64" to publicKeyB64,
        "purpose" to "WTPOS_RECEIPT_SIGNING_KEY_V1"
    )

    private fun decimal(value: Double): String = BigDecimal.valueOf(value).stripTrailingZeros().toPlainString()

    private fun sha256Hex(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02X".format(it) }
}
