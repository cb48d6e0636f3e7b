/*
 * Runs the receipt sharing actions against a real Robolectric activity and inspects the intents
 * they start. The shadow records each started intent, and nextStartedActivity returns the next
 * one. Each test checks the subject, body or target derived from the SampleReceipts fixtures.
 */
package com.evvetro.pos.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.evvetro.pos.data.repository.ReceiptPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReceiptActionsTest {
    // The receipt screens call these actions with their activity.
    private val context = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun shareOffersTheReceiptTextUnderItsNumber() {
        ReceiptActions.share(context, SampleReceipts.twoLineSale())

        // Plain sharing is wrapped in a chooser, so the send intent with the subject and text sits
        // inside it as EXTRA_INTENT.
        val chooser = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Receipt S-0042", send.getStringExtra(Intent.EXTRA_SUBJECT))
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.startsWith("Thank you for shopping with Kofi Stores. Here is your receipt.\n\nKofi Stores"))
        assertTrue(text.contains("Sale: S-0042") && text.contains("Rice 5kg") && text.contains("TOTAL: GH₵ 35.00"))
    }

    @Test
    fun whatsAppOpensTheCustomersChatInInternationalFormWithTheReceipt() {
        val details = SampleReceipts.twoLineSale()

        // With whatsAppTarget set to "business", the intent is aimed at the WhatsApp Business
        // package. The return value reports whether an intent was started.
        assertTrue(ReceiptActions.shareWhatsApp(context, details, ReceiptPreferences(whatsAppTarget = "business")))

        val intent = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("com.whatsapp.w4b", intent.`package`)
        assertEquals("wa.me", intent.data!!.host)
        // The customer's local number "024 123 4567" becomes 233241234567: the spaces and the
        // leading zero are dropped and 233 is prefixed.
        assertEquals("/233241234567", intent.data!!.path)
        assertEquals(ReceiptActions.digitalReceiptText(details), intent.data!!.getQueryParameter("text"))
    }

    @Test
    fun smsGoesToTheCustomersNumberWithTheReceiptBody() {
        val details = SampleReceipts.twoLineSale()

        assertTrue(ReceiptActions.shareSms(context, details))

        val intent = shadowOf(context).nextStartedActivity
        // SMS uses the same international number, with a plus sign, and the same body text as the
        // WhatsApp message.
        assertEquals(Uri.parse("smsto:+233241234567"), intent.data)
        assertEquals(ReceiptActions.digitalReceiptText(details), intent.getStringExtra("sms_body"))
    }

    @Test
    fun customerPaymentShareCarriesItsReferenceAndThePaidAmount() {
        CustomerPaymentReceiptActions.share(context, "Kofi Stores", SampleReceipts.customerPayment())

        @Suppress("DEPRECATION")
        val send = shadowOf(context).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Customer payment MOMO-778", send.getStringExtra(Intent.EXTRA_SUBJECT))
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.contains("Reference: MOMO-778") && text.contains("Payment method: MoMo"))
        // The ledger entry stores the payment as -1_500, yet it prints as a positive 15.00 paid.
        // Its balanceAfterMinor of 2_000 prints as 20.00.
        assertTrue(text.contains("AMOUNT PAID: GH₵ 15.00") && text.contains("Balance after: GH₵ 20.00"))
    }
}
