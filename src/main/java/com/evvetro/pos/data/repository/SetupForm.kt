/*
 * Holds setup form input as plain strings; every field starts empty except username, which
 * defaults to "admin".
 */
package com.evvetro.pos.data.repository

data class SetupForm(
    val businessName: String = "",
    val businessPhone: String = "",
    val businessEmail: String = "",
    val businessAddress: String = "",
    val adminName: String = "",
    val username: String = "admin",
    val password: String = "",
    val confirmPassword: String = "",
    val pin: String = ""
)
