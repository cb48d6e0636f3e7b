package com.evvetro.pos.data.local.database

object DatabaseVersion {
    /** Current local Room schema version. */
    const val CURRENT = 27
}
