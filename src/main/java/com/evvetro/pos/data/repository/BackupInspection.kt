/*
 * Carries a backup's creation time, database version, business identity and nullable file name.
 */
package com.evvetro.pos.data.repository

data class BackupInspection(
    val createdAt: Long,
    val databaseVersion: Int,
    val businessId: String = "",
    val businessName: String,
    val fileName: String?,
)
