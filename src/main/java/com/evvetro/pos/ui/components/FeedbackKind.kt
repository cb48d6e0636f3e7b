/*
 * Feedback severities; ERROR always gets a long toast in TwinFeedback.show.
 */
package com.evvetro.pos.ui.components

enum class FeedbackKind { SUCCESS, INFO, WARNING, ERROR }
