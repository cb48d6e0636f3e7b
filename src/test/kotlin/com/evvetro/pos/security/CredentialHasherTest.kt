/*
 * Checks that a hash made from a password or PIN verifies only the same characters, case included.
 * A stored value that hash did not produce never verifies, even against identical input.
 */
package com.evvetro.pos.security

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CredentialHasherTest {
    private val hasher = CredentialHasher()

    @Test
    fun passwordVerifiesOnlyWhenItMatches() {
        val stored = hasher.hash("Secret#2024".toCharArray())
        assertTrue(hasher.verify("Secret#2024".toCharArray(), stored))
        // Only the case of the first letter differs.
        assertFalse(hasher.verify("secret#2024".toCharArray(), stored))
    }

    @Test
    fun pinVerifiesOnlyWhenItMatches() {
        val stored = hasher.hash("4821".toCharArray())
        assertTrue(hasher.verify("4821".toCharArray(), stored))
        assertFalse(hasher.verify("4822".toCharArray(), stored))
    }

    @Test
    fun storedValueThatIsNoHashNeverMatches() {
        // This stored string was not made by hash, so verify refuses it even though the input is
        // the same text.
        assertFalse(hasher.verify("!REMOTE-CREDENTIAL-REQUIRED!".toCharArray(), "!REMOTE-CREDENTIAL-REQUIRED!"))
    }
}
