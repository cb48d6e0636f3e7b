/*
 * Form values for changing a user's password or PIN, or removing the PIN.
 */
package com.evvetro.pos.data.repository

data class SecurityChangeForm(
    val userId: String,
    val currentCredential: String,
    val newPassword: String,
    val confirmPassword: String,
    val newPin: String,
    val removePin: Boolean,
)
