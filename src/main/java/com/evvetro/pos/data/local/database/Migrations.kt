package com.evvetro.pos.data.local.database

import androidx.room3.migration.Migration
import androidx.sqlite.SQLiteConnection

/**
 * The schemas before version 27 are not part of this source, so their upgrade steps are not
 * known. Each step stops the open with this error instead of guessing; Room runs migrations inside
 * one transaction, so the older database file is left as it was.
 */
private class UnavailableMigration(startVersion: Int, endVersion: Int) :
    Migration(startVersion, endVersion) {
    override suspend fun migrate(connection: SQLiteConnection) {
        throw IllegalStateException(
            "Upgrading a database from version $startVersion to ${DatabaseVersion.CURRENT} is not available."
        )
    }
}

val MIGRATION_1_2: Migration = UnavailableMigration(1, 2)
val MIGRATION_2_3: Migration = UnavailableMigration(2, 3)
val MIGRATION_3_4: Migration = UnavailableMigration(3, 4)
val MIGRATION_4_5: Migration = UnavailableMigration(4, 5)
val MIGRATION_5_6: Migration = UnavailableMigration(5, 6)
val MIGRATION_6_7: Migration = UnavailableMigration(6, 7)
val MIGRATION_7_8: Migration = UnavailableMigration(7, 8)
val MIGRATION_8_9: Migration = UnavailableMigration(8, 9)
val MIGRATION_9_10: Migration = UnavailableMigration(9, 10)
val MIGRATION_10_11: Migration = UnavailableMigration(10, 11)
val MIGRATION_11_12: Migration = UnavailableMigration(11, 12)
val MIGRATION_12_13: Migration = UnavailableMigration(12, 13)
val MIGRATION_13_14: Migration = UnavailableMigration(13, 14)
val MIGRATION_14_15: Migration = UnavailableMigration(14, 15)
val MIGRATION_15_16: Migration = UnavailableMigration(15, 16)
val MIGRATION_16_17: Migration = UnavailableMigration(16, 17)
val MIGRATION_17_18: Migration = UnavailableMigration(17, 18)
val MIGRATION_18_19: Migration = UnavailableMigration(18, 19)
val MIGRATION_19_20: Migration = UnavailableMigration(19, 20)
val MIGRATION_20_21: Migration = UnavailableMigration(20, 21)
val MIGRATION_21_22: Migration = UnavailableMigration(21, 22)
val MIGRATION_22_23: Migration = UnavailableMigration(22, 23)
val MIGRATION_23_24: Migration = UnavailableMigration(23, 24)
val MIGRATION_24_25: Migration = UnavailableMigration(24, 25)
val MIGRATION_25_26: Migration = UnavailableMigration(25, 26)
val MIGRATION_26_27: Migration = UnavailableMigration(26, 27)
