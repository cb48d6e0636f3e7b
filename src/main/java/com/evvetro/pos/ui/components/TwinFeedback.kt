/*
 * Holds fixed feedback messages and shows any message as an Android toast. Callers pick a
 * predefined FeedbackMessage and pass it to show with a Context. The duration comes from the
 * message's long flag or its ERROR kind.
 */
package com.evvetro.pos.ui.components

import android.content.Context
import android.widget.Toast

/**
 * Canonical operational feedback messages, shown as toasts.
 * Errors and messages marked long use the long toast duration.
 */
object TwinFeedback {
    val formCleared = FeedbackMessage("Form cleared.", FeedbackKind.INFO)
    val cartCleared = FeedbackMessage("Cart cleared.", FeedbackKind.INFO)
    val refreshed = FeedbackMessage("Data refreshed.", FeedbackKind.SUCCESS)
    val stockAdjusted = FeedbackMessage("Stock adjusted successfully.", FeedbackKind.SUCCESS)
    val saleCompleted = FeedbackMessage("Sale completed successfully.", FeedbackKind.SUCCESS)
    val syncCompleted = FeedbackMessage("Cloud sync completed.", FeedbackKind.SUCCESS)
    val exportCompleted = FeedbackMessage("Export completed successfully.", FeedbackKind.SUCCESS)
    val receiptPrinted = FeedbackMessage("Receipt printed successfully.", FeedbackKind.SUCCESS)
    val validationFailed = FeedbackMessage("Check the highlighted fields and try again.", FeedbackKind.ERROR, long = true)
    /**
     * WARNING alone would give a short toast; long = true makes this one long.
     */
    val printFailed = FeedbackMessage(
        "Receipt printing failed. The transaction was saved.",
        FeedbackKind.WARNING,
        long = true,
    )

    /**
     * text replaces the displayed string but keeps the message's duration, so validationFailed
     * with custom text still shows long.
     */
    fun show(context: Context, feedback: FeedbackMessage, text: String = feedback.text) {
        Toast.makeText(
            context,
            text,
            if (feedback.long || feedback.kind == FeedbackKind.ERROR) Toast.LENGTH_LONG else Toast.LENGTH_SHORT,
        ).show()
    }
}
