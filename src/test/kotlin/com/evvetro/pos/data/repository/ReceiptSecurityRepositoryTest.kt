/*
 * Tests signing and hash-chaining of sale receipts. Each completed sale through the test bed gets
 * a security record. Verification passes until one signature bit is altered directly in the
 * database file. Each record's previous chain hash equals the chain hash of the record before it.
 */
package com.evvetro.pos.data.repository

import android.database.sqlite.SQLiteDatabase
import android.util.Base64
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReceiptSecurityRepositoryTest {
    private lateinit var bed: SalesTestBed

    @Before
    fun setUp() = runBlocking {
        bed = SalesTestBed().setUp()
        bed.product("a", 1_000, 10.0)
        // Unit makes the runBlocking block return Unit, because JUnit needs a @Before method that
        // returns void.
        Unit
    }

    @After
    fun tearDown() = bed.close()

    /**
     * Sells one unit of product "a" for cash. The cast throws if the sale does not succeed.
     */
    private suspend fun sell(): CompletedSaleReceipt =
        (bed.sales.completeSale(bed.businessId, bed.userId, listOf(SaleCartLine("a", "Product a", 1.0)), "CASH") as SaleActionResult.Success).receipt

    @Test
    fun signedReceiptVerifiesAndFailsAfterOneSignatureByteChanges() = runBlocking {
        val sale = sell()
        val sealed = bed.receipts.verifyLocalSale(bed.businessId, sale.saleId)
        assertEquals("VERIFIED", sealed.status)
        assertTrue(sealed.verificationCode.startsWith("WT-"))

        val record = bed.db.receiptSecurityDao().byEntity(bed.businessId, "SALE", sale.saleId)!!
        // XOR with 1 flips only the lowest bit of byte 10, so the stored signature differs from
        // the valid one by a single bit.
        val signature = Base64.decode(record.signatureB64, Base64.NO_WRAP).also { it[10] = (it[10].toInt() xor 1).toByte() }
        // The database file is opened with plain SQLite so that the altered value is written
        // without going through the repository or the DAO.
        SQLiteDatabase.openDatabase(bed.context.getDatabasePath("evvetro_pos.db").path, null, SQLiteDatabase.OPEN_READWRITE).use {
            it.execSQL(
                "UPDATE receipt_security_records SET signatureB64 = ? WHERE id = ?",
                arrayOf<Any>(Base64.encodeToString(signature, Base64.NO_WRAP), record.id)
            )
        }

        // Verifying again reads the altered signature and reports SIGNATURE_INVALID.
        val tampered = bed.receipts.verifyLocalSale(bed.businessId, sale.saleId)
        assertEquals("FAILED", tampered.status)
        assertEquals("SIGNATURE_INVALID", tampered.failureKind)
    }

    @Test
    fun secondReceiptChainsToTheFirst() = runBlocking {
        val first = sell()
        val second = sell()

        val dao = bed.db.receiptSecurityDao()
        val firstRecord = dao.byEntity(bed.businessId, "SALE", first.saleId)!!
        val secondRecord = dao.byEntity(bed.businessId, "SALE", second.saleId)!!
        // The first record in the chain has an empty previous hash.
        assertEquals("", firstRecord.previousChainHash)
        assertEquals(firstRecord.chainHash, secondRecord.previousChainHash)
        assertEquals("VERIFIED", bed.receipts.verificationForReceiptNumber(bed.businessId, second.saleNumber).status)
        // Both receipts are signed but neither is anchored yet, so both count as pending.
        assertEquals(ReceiptTrustStatus(total = 2, anchored = 0, pending = 2, keyAvailable = true), bed.receipts.status(bed.businessId))
    }
}
