/*
 * A message, its severity, and whether to force a long toast.
 */
package com.evvetro.pos.ui.components

data class FeedbackMessage(
    val text: String,
    val kind: FeedbackKind,
    val long: Boolean = false,
)
