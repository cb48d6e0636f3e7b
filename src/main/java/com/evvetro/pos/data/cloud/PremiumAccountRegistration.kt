/*
 * Carries one premium account registration result, with business, email and verification flags.
 */
package com.evvetro.pos.data.cloud

data class PremiumAccountRegistration(
    val businessId: String,
    val businessName: String,
    val accountEmail: String,
    val verificationRequired: Boolean,
    val verificationSent: Boolean,
    val detail: String,
)
