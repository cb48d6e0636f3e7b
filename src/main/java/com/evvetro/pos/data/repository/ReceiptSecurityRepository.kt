/*
 * Signs each sale into a per-business hash chain, checks those seals against the stored record and
 * the live sale, and pushes seals to a cloud service as checkpoints. sealSale builds a canonical
 * snapshot from loadSaleFacts, signs an envelope with the business's Ed25519 key, and links it to
 * the previous record's chain hash before inserting it. Local checks run through
 * verifyRecordAgainstLocalSale, which calls verifyStoredRecordOnly for hash, signature, key-id and
 * chain checks before comparing a freshly built snapshot hash. syncPendingAnchors registers the
 * key with a signed proof and then anchors pending records in order, while verifyCloudCode
 * re-checks cloud-returned evidence locally instead of accepting the cloud's verdict.
 */
package com.evvetro.pos.data.repository

import android.util.Base64
import com.evvetro.pos.data.cloud.CloudApiClient
import com.evvetro.pos.data.cloud.CloudConnectionStore
import com.evvetro.pos.data.cloud.verifyReceiptSecurityCodeRequest
import com.evvetro.pos.data.local.dao.ReceiptSecurityDao
import com.evvetro.pos.data.local.dao.SaleDao
import com.evvetro.pos.data.local.entity.ReceiptCloudAnchorEntity
import com.evvetro.pos.data.local.entity.ReceiptSecurityRecordEntity
import com.evvetro.pos.security.ReceiptSigningKeyStore
import com.evvetro.pos.util.ReceiptEd25519
import com.evvetro.pos.util.ReceiptSecurityContract
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject

/**
 * Keeps no mutable state of its own: chain records and anchors live in the DAO tables and the key
 * lives in the key store, so each call reads the latest record fresh.
 */
@Singleton
class ReceiptSecurityRepository @Inject constructor(
    private val dao: ReceiptSecurityDao,
    private val saleDao: SaleDao,
    private val keyStore: ReceiptSigningKeyStore,
    private val cloudApi: CloudApiClient,
    private val cloudStore: CloudConnectionStore
) {
    /**
     * Idempotent per sale: a sale that already has a record is verified rather than sealed again,
     * so a second call cannot fork the chain. Blank or padded origins are normalised, with
     * "FINALIZATION" as the fallback.
     */
    suspend fun sealSale(
        businessId: String,
        saleId: String,
        origin: String = "FINALIZATION"
    ): ReceiptSecurityVerification {
        if (dao.byEntity(businessId, "SALE", saleId) != null) {
            return verifyLocalSale(businessId, saleId)
        }
        // The newest record for the business is the chain predecessor; null means this is the
        // first seal, and the previous hash becomes the empty string.
        val previous = dao.lastRecord(businessId)
        // Blocks only when signed history already exists. For a first seal, privateKey below is
        // called without createIfMissing = false, unlike in syncPendingAnchors.
        if (previous != null && !keyStore.hasKey(businessId)) {
            return ReceiptSecurityVerification.failed(
                "Receipt signing key is missing while signed receipt history exists. Restore the original Android app data/key before issuing new secure receipts.",
                "SIGNING_KEY_MISSING"
            )
        }
        // Null here covers both an unknown sale id and a sale owned by another business, because
        // loadSaleFacts rejects both.
        val facts = loadSaleFacts(businessId, saleId)
            ?: return ReceiptSecurityVerification.failed("Sale not found for receipt security.", "SALE_NOT_FOUND")

        // The canonical JSON is stored next to its hash so verifyStoredRecordOnly can re-derive
        // the hash later without needing the live sale.
        val payload = ReceiptSecurityContract.saleSnapshot(facts.sale, facts.items, facts.payments)
        val payloadJson = ReceiptSecurityContract.canonicalJson(payload)
        val payloadHash = ReceiptSecurityContract.payloadHash(payload)
        // Truncating to whole seconds keeps the stored, signed and hashed timestamp string free of
        // fractional digits, so rebuilding the envelope from the record reproduces the same bytes.
        val sealedAt = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()
        // Upper-casing here matches verifyStoredRecordOnly, which compares the previous hash in
        // upper case.
        val previousHash = previous?.chainHash.orEmpty().uppercase(Locale.ROOT)
        // The sale number is used for both entityIdRef and receiptNumber. verifyStoredRecordOnly
        // rebuilds the envelope the same way from record.receiptNumber, so verification never
        // needs the local sale id.
        val envelope = ReceiptSecurityContract.envelope(
            receiptType = "SALE",
            entityIdRef = facts.sale.saleNumber,
            receiptNumber = facts.sale.saleNumber,
            payloadVersion = 5,
            payloadHash = payloadHash,
            previousChainHash = previousHash,
            sealedAt = sealedAt
        )
        // These exact bytes are both signed and fed into chainHash, so changing any envelope field
        // changes both the signature check and the chain hash.
        val envelopeBytes = ReceiptSecurityContract.canonicalBytes(envelope)
        val privateKey = keyStore.privateKey(businessId)
        // The public key is derived from the private key, so the stored key and key id always
        // describe the key that produced the signature.
        val publicKey = ReceiptEd25519.publicKey(privateKey)
        val signature = ReceiptEd25519.sign(privateKey, envelopeBytes)
        val signatureB64 = Base64.encodeToString(signature, Base64.NO_WRAP)
        val publicKeyB64 = Base64.encodeToString(publicKey, Base64.NO_WRAP)
        // syncPendingAnchors uses the key id to detect a changed signing identity, and
        // verifyStoredRecordOnly uses it to tie the stored public key to the record.
        val keyId = ReceiptSecurityContract.keyId(publicKey)
        // The chain hash covers the envelope bytes, the Base64 signature and sealedAt. It becomes
        // the next record's previousChainHash and is the source of the verification code.
        val chainHash = ReceiptSecurityContract.chainHash(envelopeBytes, signatureB64, sealedAt)
        // The generated id becomes recordId, the key for anchor rows, and the ordering that
        // dao.previousRecord uses to find this record's predecessor.
        val id = dao.insertRecord(
            ReceiptSecurityRecordEntity(
                businessId = businessId,
                receiptType = "SALE",
                entityRef = saleId,
                receiptNumber = facts.sale.saleNumber,
                payloadVersion = 5,
                payloadHash = payloadHash,
                payloadJson = payloadJson,
                signatureB64 = signatureB64,
                publicKeyB64 = publicKeyB64,
                keyId = keyId,
                previousChainHash = previousHash,
                chainHash = chainHash,
                sealOrigin = origin.trim().uppercase(Locale.ROOT).ifBlank { "FINALIZATION" },
                sealedAt = sealedAt
            )
        )
        // Built directly from the values just written, without re-reading the record. cloudStatus
        // is PENDING because no anchor row exists yet.
        return ReceiptSecurityVerification(
            status = "VERIFIED",
            sealVerified = true,
            liveMatches = true,
            verified = true,
            receiptNumber = facts.sale.saleNumber,
            verificationCode = ReceiptSecurityContract.verificationCode(chainHash),
            chainHash = chainHash,
            keyId = keyId,
            sealedAt = sealedAt,
            cloudStatus = "PENDING",
            recordId = id,
            reason = "Receipt was sealed with the portable V5 transaction contract."
        )
    }

    /**
     * A sale without a record is reported as UNSEALED rather than FAILED. A record that exists
     * goes through the full stored-plus-live check.
     */
    suspend fun verifyLocalSale(businessId: String, saleId: String): ReceiptSecurityVerification {
        val record = dao.byEntity(businessId, "SALE", saleId)
            ?: return ReceiptSecurityVerification(
                status = "UNSEALED",
                sealVerified = false,
                liveMatches = false,
                verified = false,
                reason = "No receipt security seal exists."
            )
        return verifyRecordAgainstLocalSale(businessId, record, saleId)
    }

    /**
     * Looks the record up by trimmed receipt number, then finds the local sale by that number,
     * because the sale's local id is not part of the signed envelope.
     */
    suspend fun verificationForReceiptNumber(businessId: String, receiptNumber: String): ReceiptSecurityVerification {
        val number = receiptNumber.trim()
        val record = dao.byReceiptNumber(businessId, number)
            ?: return ReceiptSecurityVerification(
                status = "UNSEALED",
                receiptNumber = number,
                sealVerified = false,
                liveMatches = false,
                verified = false,
                reason = "No local receipt security seal exists."
            )
        val currentSale = saleDao.getBySaleNumber(businessId, record.receiptNumber)
        // With no local sale, only the stored record can be checked. The copy keeps status,
        // sealVerified and failureKind from that check but sets verified to false and replaces the
        // reason.
        if (currentSale == null) {
            val storedOnly = verifyStoredRecordOnly(businessId, record)
            return storedOnly.copy(
                verified = false,
                reason = "Signed receipt seal is valid; the sale is not currently present on this device."
            )
        }
        return verifyRecordAgainstLocalSale(businessId, record, currentSale.id)
    }

    private suspend fun verifyRecordAgainstLocalSale(
        businessId: String,
        record: ReceiptSecurityRecordEntity,
        saleId: String
    ): ReceiptSecurityVerification {
        // Stored-record checks come first; any failure there is returned unchanged, and the live
        // comparison is skipped.
        val storedOnly = verifyStoredRecordOnly(businessId, record)
        if (!storedOnly.sealVerified) return storedOnly
        // Here the signature and chain were valid, but sealVerified is still set to false so
        // callers treat a missing live sale as needing review (LIVE_DATA_UNAVAILABLE).
        val facts = loadSaleFacts(businessId, saleId)
            ?: return storedOnly.copy(
                status = "CHECK",
                sealVerified = false,
                verified = false,
                reason = "The signed original is valid, but the live sale is unavailable for comparison.",
                failureKind = "LIVE_DATA_UNAVAILABLE"
            )
        if (record.payloadVersion < 5) {
            return storedOnly.copy(
                status = "VERIFIED",
                sealVerified = true,
                verified = true,
                reason = "Legacy local Android seal verified."
            )
        }
        // Rebuilds the snapshot with the same function sealSale used, so the hash matches only if
        // every copied fact is unchanged. For example, a changed quantity on one item gives a
        // different hash, which yields CHECK with DATA_MISMATCH.
        val live = ReceiptSecurityContract.saleSnapshot(facts.sale, facts.items, facts.payments)
        val liveHash = ReceiptSecurityContract.payloadHash(live)
        // The sale number is compared as well, so a sale renumbered after sealing fails even if
        // the payload hash still matched.
        val dataMatches = liveHash == record.payloadHash && facts.sale.saleNumber == record.receiptNumber
        return storedOnly.copy(
            status = if (dataMatches) "VERIFIED" else "CHECK",
            sealVerified = dataMatches,
            liveMatches = dataMatches,
            verified = dataMatches,
            failureKind = if (dataMatches) storedOnly.failureKind else "DATA_MISMATCH",
            reason = if (dataMatches) {
                "Receipt seal, chain position and current transaction facts match."
            } else {
                "The signed original is cryptographically valid, but the current local transaction differs from the signed original."
            }
        )
    }

    /**
     * Checks run in order: stored snapshot hash, payload version, decoding plus key id plus
     * signature, chain link to the predecessor, then the recomputed chain hash. The first failure
     * wins. On success verified stays false because live data was not compared; callers decide
     * verified.
     */
    private suspend fun verifyStoredRecordOnly(
        businessId: String,
        record: ReceiptSecurityRecordEntity
    ): ReceiptSecurityVerification {
        // Re-hashing the stored canonical JSON catches edits to either payloadJson or payloadHash
        // in the database.
        val storedPayloadHash = ReceiptSecurityContract.payloadHashFromCanonicalJson(record.payloadJson)
        if (storedPayloadHash != record.payloadHash) {
            return verificationBase(record).copy(
                status = "FAILED",
                failureKind = "SEALED_SNAPSHOT_INVALID",
                reason = "The persisted receipt snapshot no longer matches its signed hash."
            )
        }
        // Stored-only checks accept only version 5 and later; older records return FAILED with
        // LEGACY_LOCAL_UNSUPPORTED.
        if (record.payloadVersion < 5) {
            return verificationBase(record).copy(
                status = "FAILED",
                failureKind = "LEGACY_LOCAL_UNSUPPORTED",
                reason = "Android local receipt ledger contains an unsupported legacy envelope."
            )
        }
        // Rebuilt from record fields with the same argument layout as sealSale, so an untouched
        // record reproduces the signed bytes exactly.
        val envelope = ReceiptSecurityContract.envelope(
            receiptType = record.receiptType,
            entityIdRef = record.receiptNumber,
            receiptNumber = record.receiptNumber,
            payloadVersion = record.payloadVersion,
            payloadHash = record.payloadHash,
            previousChainHash = record.previousChainHash,
            sealedAt = record.sealedAt
        )
        val envelopeBytes = ReceiptSecurityContract.canonicalBytes(envelope)
        // Base64.decode throws on malformed input; runCatching turns that into null, which the
        // check below reports as SIGNATURE_INVALID. DEFAULT decoding accepts the NO_WRAP output
        // written by sealSale.
        val publicKey = runCatching { Base64.decode(record.publicKeyB64, Base64.DEFAULT) }.getOrNull()
        val signature = runCatching { Base64.decode(record.signatureB64, Base64.DEFAULT) }.getOrNull()
        // The key-id check stops a record from swapping in a different public key with its own
        // valid signature while keeping the original key id.
        if (publicKey == null || signature == null ||
            ReceiptSecurityContract.keyId(publicKey) != record.keyId ||
            !ReceiptEd25519.verify(publicKey, envelopeBytes, signature)
        ) {
            return verificationBase(record).copy(
                status = "FAILED",
                failureKind = "SIGNATURE_INVALID",
                reason = "Receipt signature verification failed."
            )
        }
        // The predecessor is looked up by record id. The first record has none, which gives the
        // empty string, matching sealSale's orEmpty. A deleted or altered earlier record makes the
        // stored link disagree.
        val previous = dao.previousRecord(businessId, record.id)
        val expectedPrevious = previous?.chainHash.orEmpty().uppercase(Locale.ROOT)
        val storedPrevious = record.previousChainHash.uppercase(Locale.ROOT)
        if (expectedPrevious != storedPrevious) {
            return verificationBase(record).copy(
                status = "FAILED",
                failureKind = "CHAIN_BROKEN",
                reason = "Receipt ledger chain is broken before this record."
            )
        }
        // Recomputing the chain hash catches edits to chainHash, signatureB64 or sealedAt that the
        // signature alone would not cover. The stored value is upper-cased before comparison.
        val expectedChain = ReceiptSecurityContract.chainHash(envelopeBytes, record.signatureB64, record.sealedAt)
        if (expectedChain != record.chainHash.uppercase(Locale.ROOT)) {
            return verificationBase(record).copy(
                status = "FAILED",
                failureKind = "CHAIN_INVALID",
                reason = "Receipt chain metadata failed verification."
            )
        }
        // Failed sync attempts also write anchor rows, without anchoredAt, so ANCHORED depends on
        // anchoredAt being non-blank rather than on the row existing.
        val anchor = dao.anchorForRecord(record.id)
        return verificationBase(record).copy(
            status = "VERIFIED",
            sealVerified = true,
            liveMatches = true,
            verified = false,
            cloudStatus = if (anchor?.anchoredAt.orEmpty().isNotBlank()) {
                "ANCHORED"
            } else "PENDING",
            reason = "Receipt signature and local append-only chain are valid."
        )
    }

    /**
     * The batch size is clamped to 1..500, so 0 becomes 1 and 1000 becomes 500. Records are
     * processed in the order pendingAnchors returns them.
     */
    suspend fun syncPendingAnchors(businessId: String, limit: Int = 100): ReceiptTrustSyncResult {
        // Without a cloud connection nothing is attempted, and the pending count is computed from
        // the DAO totals.
        val connection = cloudStore.connection(businessId)
            ?: return ReceiptTrustSyncResult(
                false,
                0,
                pendingCount(businessId),
                "Cloud is not connected for this business."
            )
        val pending = dao.pendingAnchors(businessId, limit.coerceIn(1, 500))
        if (pending.isEmpty()) {
            return ReceiptTrustSyncResult(true, 0, 0, "Receipt trust is up to date.")
        }
        // Checking hasKey first, and loading with createIfMissing = false, means sync never
        // creates a fresh key that would disagree with existing records.
        if (!keyStore.hasKey(businessId)) {
            return ReceiptTrustSyncResult(
                false,
                0,
                pending.size,
                "Receipt signing key is missing. Restore the original Android app data/key before syncing receipt trust checkpoints."
            )
        }
        // The return inside getOrElse is a non-local return from the inline lambda, ending the
        // whole function with the load error.
        val privateKey = runCatching { keyStore.privateKey(businessId, createIfMissing = false) }
            .getOrElse {
                return ReceiptTrustSyncResult(
                    false,
                    0,
                    pending.size,
                    "Receipt signing key could not be loaded: ${it.message ?: "unknown key error"}"
                )
            }
        val publicKey = ReceiptEd25519.publicKey(privateKey)
        val publicKeyB64 = Base64.encodeToString(publicKey, Base64.NO_WRAP)
        val keyId = ReceiptSecurityContract.keyId(publicKey)
        // If any pending record was signed under a key id other than the current key's, the whole
        // batch is refused and nothing is anchored.
        val keyChanged = pending.any { it.keyId != keyId }
        if (keyChanged) {
            return ReceiptTrustSyncResult(
                false,
                0,
                pending.size,
                "Receipt signing identity changed. Restore the original receipt key before syncing trust checkpoints."
            )
        }
        // The binding ties the cloud business, device, installation fingerprint and public key
        // together; signing its canonical bytes proves the device holds the private key.
        val fingerprint = cloudStore.installationFingerprint()
        val binding = ReceiptSecurityContract.registrationBinding(
            cloudBusinessId = connection.cloudBusinessId,
            deviceId = connection.deviceId,
            deviceFingerprint = fingerprint,
            publicKeyId = keyId,
            publicKeyB64 = publicKeyB64
        )
        val proof = ReceiptEd25519.sign(privateKey, ReceiptSecurityContract.canonicalBytes(binding))
        // The request carries the same values as the binding plus algorithm, purpose and the
        // Base64 proof, so the cloud can rebuild the binding and check the proof.
        val keyRequest = JSONObject()
            .put("algorithm", "Ed25519")
            .put("business_id", connection.cloudBusinessId)
            .put("device_id", connection.deviceId)
            .put("device_fingerprint", fingerprint)
            .put("key_id", keyId)
            .put("public_key_b64", publicKeyB64)
            .put("purpose", "WTPOS_RECEIPT_SIGNING_KEY_V1")
            .put("proof_signature_b64", Base64.encodeToString(proof, Base64.NO_WRAP))
        // Registration runs on every sync before any anchoring; if it throws, the run ends with
        // zero anchored and the pending count unchanged.
        runCatching { cloudApi.registerReceiptSigningKey(connection, keyRequest) }
            .getOrElse {
                return ReceiptTrustSyncResult(
                    false,
                    0,
                    pending.size,
                    "Receipt signing key could not be registered with Examplesoft Cloud: ${it.message}"
                )
            }
        // synced counts successful anchors in this run, and a non-empty lastError marks the run as
        // failed.
        var synced = 0
        var lastError = ""
        for (record in pending) {
            // One timestamp per record serves as lastAttemptAt and as the fallback anchoredAt.
            val now = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()
            // Sends the envelope inputs together with signature, key id and chain hash, which are
            // the same fields verifyCloudCode later reads back from an anchor.
            val request = JSONObject()
                .put("receipt_type", record.receiptType)
                .put("entity_id", 0)
                .put("receipt_number", record.receiptNumber)
                .put("payload_version", record.payloadVersion)
                .put("payload_hash", record.payloadHash)
                .put("signature_b64", record.signatureB64)
                .put("key_id", record.keyId)
                .put("previous_chain_hash", record.previousChainHash)
                .put("chain_hash", record.chainHash)
                .put("sealed_at", record.sealedAt)
            val result = runCatching { cloudApi.anchorReceiptSecurity(connection, request) }
            val failure = result.exceptionOrNull()
            // The failed record gets an anchor row with its error and no anchoredAt, so it stays
            // PENDING. Later records are not attempted, which keeps anchors in chain order.
            if (failure != null) {
                lastError = failure.message.orEmpty()
                dao.upsertAnchor(
                    ReceiptCloudAnchorEntity(
                        receiptSecurityRecordId = record.id,
                        keyId = record.keyId,
                        chainHash = record.chainHash,
                        lastError = lastError,
                        lastAttemptAt = now
                    )
                )
                // Stop at the first failed checkpoint.
                break
            }
            val response = result.getOrThrow()
            // The cloud may return fields inside an "anchor" object or at the top level; each
            // lookup tries the nested object first and the top level second.
            val anchor = response.optJSONObject("anchor") ?: JSONObject()
            val anchorChain = anchor.optString("chain_hash", response.optString("chain_hash")).uppercase(Locale.ROOT)
            // A blank returned hash is accepted; only a non-blank hash that differs from the
            // record's is treated as a failure.
            if (anchorChain.isNotBlank() && anchorChain != record.chainHash.uppercase(Locale.ROOT)) {
                lastError = "Cloud returned a different receipt-chain hash."
                dao.upsertAnchor(
                    ReceiptCloudAnchorEntity(
                        receiptSecurityRecordId = record.id,
                        keyId = record.keyId,
                        chainHash = record.chainHash,
                        lastError = lastError,
                        lastAttemptAt = now
                    )
                )
                break
            }
            // On success the error is cleared. anchoredAt falls back to this attempt's time if the
            // cloud omits it, which makes the record count as anchored.
            dao.upsertAnchor(
                ReceiptCloudAnchorEntity(
                    receiptSecurityRecordId = record.id,
                    keyId = record.keyId,
                    chainHash = record.chainHash,
                    cloudAnchorId = anchor.optString("anchor_id", response.optString("anchor_id")),
                    anchoredAt = anchor.optString("anchored_at", response.optString("anchored_at", now)),
                    lastAttemptAt = now,
                    lastError = ""
                )
            )
            synced += 1
        }
        // Remaining is recounted from the database rather than computed as pending.size minus
        // synced, so it includes records beyond the batch limit.
        val remaining = pendingCount(businessId)
        // For example, with three pending records where the second fails, synced is 1, success is
        // false, and the message is that record's error.
        return ReceiptTrustSyncResult(
            success = lastError.isBlank(),
            anchoredThisRun = synced,
            pending = remaining,
            message = if (lastError.isBlank()) "Receipt trust checkpoints synchronized." else lastError
        )
    }

    /**
     * Does not trust the cloud's verdict: it re-derives the key id, signature result, chain hash
     * and code from the returned evidence, then optionally compares the live local sale.
     */
    suspend fun verifyCloudCode(businessId: String, rawCode: String): ReceiptSecurityVerification {
        val code = rawCode.trim().uppercase(Locale.ROOT)
        // Only the prefix and a minimum length are checked here. For example, "wt-abc" becomes
        // "WT-ABC", which is 6 characters and rejected. Exact validity is proven later when the
        // chain hash is compared against the code.
        if (!code.startsWith("WT-") || code.length < 8) {
            return ReceiptSecurityVerification.failed("Enter a valid Examplesoft receipt verification code.", "CODE_INVALID")
        }
        val connection = cloudStore.connection(businessId)
            ?: return ReceiptSecurityVerification.failed(
                "Connect this business to Examplesoft Cloud before verifying a cloud receipt code.",
                "CLOUD_NOT_CONNECTED"
            )
        val response = runCatching { cloudApi.verifyReceiptSecurityCodeRequest(code, connection) }
            .getOrElse {
                return ReceiptSecurityVerification.failed(
                    "Examplesoft Cloud receipt verification failed: ${it.message}",
                    "CLOUD_LOOKUP_FAILED"
                )
            }
        // A response missing the anchor or key object cannot be checked, so it fails with
        // CLOUD_EVIDENCE_INCOMPLETE.
        val anchor = response.optJSONObject("anchor")
            ?: return ReceiptSecurityVerification.failed("Cloud receipt evidence is incomplete.", "CLOUD_EVIDENCE_INCOMPLETE")
        val key = response.optJSONObject("key")
            ?: return ReceiptSecurityVerification.failed("Cloud signing-key evidence is incomplete.", "CLOUD_EVIDENCE_INCOMPLETE")
        // Only a key whose status is "active", ignoring case, is accepted.
        if (!key.optString("status").equals("active", ignoreCase = true)) {
            return ReceiptSecurityVerification.failed("The receipt signing key is not currently trusted by Examplesoft Cloud.", "KEY_INACTIVE")
        }
        // An absent business_id in the key evidence is accepted; otherwise it must equal the
        // connected cloud business id, ignoring case.
        if (key.optString("business_id").uppercase(Locale.ROOT) !in setOf("", connection.cloudBusinessId.uppercase(Locale.ROOT))) {
            return ReceiptSecurityVerification.failed("Cloud receipt signing key belongs to a different business.", "BUSINESS_MISMATCH")
        }
        val publicKey = runCatching { Base64.decode(key.optString("public_key_b64"), Base64.DEFAULT) }.getOrNull()
            ?: return ReceiptSecurityVerification.failed("Cloud receipt public key is invalid.", "KEY_INVALID")
        // The key id is computed from the returned public key and must match both the key's
        // claimed id and the id recorded on the anchor.
        val keyId = ReceiptSecurityContract.keyId(publicKey)
        if (keyId != key.optString("key_id") || keyId != anchor.optString("key_id")) {
            return ReceiptSecurityVerification.failed("Cloud receipt key fingerprint does not match its public key.", "KEY_FINGERPRINT_MISMATCH")
        }
        // A missing payload_version defaults to 1, which selects the legacy envelope that includes
        // entity_id.
        val version = anchor.optInt("payload_version", 1)
        // Version 5 and later rebuild the envelope exactly as sealSale does, with the receipt
        // number in both id slots.
        val envelope = if (version >= 5) {
            ReceiptSecurityContract.envelope(
                anchor.optString("receipt_type"),
                anchor.optString("receipt_number"),
                anchor.optString("receipt_number"),
                version,
                anchor.optString("payload_hash"),
                anchor.optString("previous_chain_hash"),
                anchor.optString("sealed_at")
            )
        } else {
            ReceiptSecurityContract.legacyEnvelope(
                anchor.optString("receipt_type"),
                anchor.optLong("entity_id"),
                anchor.optString("receipt_number"),
                version,
                anchor.optString("payload_hash"),
                anchor.optString("previous_chain_hash"),
                anchor.optString("sealed_at")
            )
        }
        val envelopeBytes = ReceiptSecurityContract.canonicalBytes(envelope)
        val signatureB64 = anchor.optString("signature_b64")
        val signature = runCatching { Base64.decode(signatureB64, Base64.DEFAULT) }.getOrNull()
        if (signature == null || !ReceiptEd25519.verify(publicKey, envelopeBytes, signature)) {
            return ReceiptSecurityVerification.failed("Cloud receipt cryptographic evidence is invalid.", "SIGNATURE_INVALID")
        }
        // The code must derive from this exact chain hash, so a valid signature paired with
        // another receipt's code still fails.
        val chain = ReceiptSecurityContract.chainHash(envelopeBytes, signatureB64, anchor.optString("sealed_at"))
        if (chain != anchor.optString("chain_hash").uppercase(Locale.ROOT) ||
            ReceiptSecurityContract.verificationCode(chain) != code
        ) {
            return ReceiptSecurityVerification.failed("Cloud receipt chain/code verification failed.", "CHAIN_INVALID")
        }
        // liveDataVerified has three states: null means no comparison was made, true means the
        // data matched, and false means it differed.
        var liveStatus = "NOT_CHECKED"
        var liveDataVerified: Boolean? = null
        val receiptNumber = anchor.optString("receipt_number")
        if (anchor.optString("receipt_type").equals("SALE", ignoreCase = true)) {
            if (version >= 5) {
                // A live comparison happens only for version-5 SALE anchors. If loadSaleFacts
                // returns null, the status stays NOT_CHECKED.
                val sale = saleDao.getBySaleNumber(businessId, receiptNumber)
                if (sale == null) {
                    liveStatus = "NOT_PRESENT_ON_DEVICE"
                } else {
                    val facts = loadSaleFacts(businessId, sale.id)
                    if (facts != null) {
                        val liveHash = ReceiptSecurityContract.payloadHash(
                            ReceiptSecurityContract.saleSnapshot(facts.sale, facts.items, facts.payments)
                        )
                        // The anchor's payload hash is upper-cased before comparison.
                        liveDataVerified = liveHash == anchor.optString("payload_hash").uppercase(Locale.ROOT)
                        liveStatus = if (liveDataVerified == true) {
                            "MATCH"
                        } else "MISMATCH"
                    }
                }
            } else {
                liveStatus = "LEGACY_PAYLOAD_REQUIRES_ORIGIN_LEDGER"
            }
        }
        // Only a confirmed mismatch downgrades the result to CHECK. When no comparison was made,
        // the status is CLOUD_VERIFIED with sealVerified true but verified false.
        val state = if (liveDataVerified == false) "CHECK" else "CLOUD_VERIFIED"
        val sealVerified = liveDataVerified != false
        return ReceiptSecurityVerification(
            status = state,
            sealVerified = sealVerified,
            liveMatches = liveDataVerified != false,
            verified = liveDataVerified == true,
            receiptNumber = receiptNumber,
            verificationCode = code,
            chainHash = chain,
            keyId = keyId,
            sealedAt = anchor.optString("sealed_at"),
            cloudStatus = "ANCHORED",
            localTransactionStatus = liveStatus,
            reason = when (liveStatus) {
                "MATCH" -> "Cloud checkpoint, signature and the synchronized local transaction all match."
                "MISMATCH" -> "The cloud-anchored signed original is valid, but this device's current transaction projection differs. Review is required."
                "NOT_PRESENT_ON_DEVICE" -> "Cloud checkpoint and receipt signature are valid. This sale is not currently present on this device."
                "LEGACY_PAYLOAD_REQUIRES_ORIGIN_LEDGER" -> "Legacy Desktop receipt signature and cloud checkpoint are valid. Full live-data comparison requires the origin Desktop ledger."
                else -> "Cloud checkpoint and receipt signature are cryptographically valid."
            },
            failureKind = if (liveDataVerified == false) "DATA_MISMATCH" else ""
        )
    }

    /**
     * Pending is total minus anchored, floored at 0; for example, 10 total and 7 anchored gives 3.
     */
    suspend fun status(businessId: String): ReceiptTrustStatus {
        val total = dao.totalCount(businessId)
        val anchored = dao.anchoredCount(businessId)
        return ReceiptTrustStatus(
            total = total,
            anchored = anchored,
            pending = (total - anchored).coerceAtLeast(0),
            keyAvailable = keyStore.hasKey(businessId)
        )
    }

    /**
     * Uses the same formula as status, so a sync result and the status screen report the same
     * pending figure.
     */
    private suspend fun pendingCount(businessId: String): Int {
        val total = dao.totalCount(businessId)
        val anchored = dao.anchoredCount(businessId)
        return (total - anchored).coerceAtLeast(0)
    }

    /**
     * Only sale, items and payments are passed to saleSnapshot, so the hash depends on the copied
     * business facts and not on local ids.
     */
    private data class PortableSaleFacts(
        val saleIdRef: String,
        val sale: ReceiptSecurityContract.SaleFact,
        val items: List<ReceiptSecurityContract.ItemFact>,
        val payments: List<ReceiptSecurityContract.PaymentFact>
    )

    /**
     * Returns null when the sale is missing or belongs to another business, so one business can
     * never seal or compare against another's sale.
     */
    private suspend fun loadSaleFacts(businessId: String, saleId: String): PortableSaleFacts? {
        val sale = saleDao.getById(saleId) ?: return null
        if (sale.businessId != businessId) return null
        val items = saleDao.getItemsForSale(saleId)
        val payments = saleDao.getPaymentsForSale(saleId)
        return PortableSaleFacts(
            saleIdRef = sale.id,
            sale = ReceiptSecurityContract.SaleFact(
                saleNumber = sale.saleNumber,
                subtotalMinor = sale.subtotalMinor,
                discountMinor = sale.discountMinor,
                taxMinor = sale.taxMinor,
                totalMinor = sale.totalMinor,
                completedAt = sale.completedAt
            ),
            items = items.map {
                ReceiptSecurityContract.ItemFact(
                    productName = it.productName,
                    sku = it.sku,
                    unitPriceMinor = it.unitPriceMinor,
                    quantity = it.quantity,
                    lineSubtotalMinor = it.lineSubtotalMinor,
                    lineDiscountMinor = it.discountMinor,
                    lineTaxMinor = it.lineTaxMinor,
                    lineTotalMinor = it.lineTotalMinor,
                    saleUnit = it.saleUnit,
                    unitMultiplier = it.unitMultiplier,
                    priceTier = it.priceTier
                )
            },
            payments = payments.map {
                // A null reference number becomes an empty string, so the snapshot hash does not
                // depend on how the absent value is stored.
                ReceiptSecurityContract.PaymentFact(it.paymentMethod, it.amountMinor, it.referenceNumber.orEmpty())
            }
        )
    }

    /**
     * Every check starts from a FAILED result with all flags false; success paths override these
     * through copy. The verification code always comes from the stored chain hash.
     */
    private fun verificationBase(record: ReceiptSecurityRecordEntity): ReceiptSecurityVerification {
        return ReceiptSecurityVerification(
            status = "FAILED",
            sealVerified = false,
            liveMatches = false,
            verified = false,
            receiptNumber = record.receiptNumber,
            verificationCode = ReceiptSecurityContract.verificationCode(record.chainHash),
            chainHash = record.chainHash,
            keyId = record.keyId,
            sealedAt = record.sealedAt,
            recordId = record.id
        )
    }

}
