/*
 * Immutable value holding an entity type, record id and Long revision, compared field by field as
 * a data class.
 */
package com.evvetro.pos.data.cloud

data class CloudAccepted(
    val entityType: String,
    val recordId: String,
    val revision: Long
)
