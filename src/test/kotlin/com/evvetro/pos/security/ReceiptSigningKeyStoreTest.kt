/*
 * Checks that signing keys are kept per business. Asking with createIfMissing off fails and
 * creates nothing. The default call creates a 32-byte key once, returns the same bytes afterwards
 * and gives another business a different key.
 */
package com.evvetro.pos.security

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReceiptSigningKeyStoreTest {
    private val store = ReceiptSigningKeyStore(ApplicationProvider.getApplicationContext())

    @Test
    fun missingKeyIsNotCreatedWhenCreationIsOff() {
        assertFalse(store.hasKey("business-a"))
        // The failure is caught as a result, so the next check can confirm that no key was stored.
        assertTrue(runCatching { store.privateKey("business-a", createIfMissing = false) }.isFailure)
        assertFalse(store.hasKey("business-a"))
    }

    @Test
    fun keyIsCreatedOnceAndKeptPerBusiness() {
        val first = store.privateKey("business-a")
        assertEquals(32, first.size)
        assertTrue(store.hasKey("business-a"))
        assertArrayEquals(first, store.privateKey("business-a", createIfMissing = false))
        assertFalse(store.privateKey("business-b").contentEquals(first))
    }
}
