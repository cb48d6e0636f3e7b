/*
 * Immutable value pairing a nullable record id with an existence flag; the code does not tie the
 * two together.
 */
package com.evvetro.pos.data.cloud

data class BusinessProfileTarget(
    val recordId: String?,
    val exists: Boolean
)
