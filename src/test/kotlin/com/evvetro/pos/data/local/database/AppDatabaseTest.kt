/*
 * Creates the database through the provider the app uses and confirms the version stored in the
 * file. It then reopens the database after the identity table is dropped, and the audit row
 * written first must still be readable.
 */
package com.evvetro.pos.data.local.database

import android.database.sqlite.SQLiteDatabase
import androidx.room3.util.readVersion
import com.evvetro.pos.data.local.entity.AuditLogEntity
import com.evvetro.pos.di.DatabaseModule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {

    @Test
    fun createsVersion27AndReopensThroughSchemaValidation() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val entry = AuditLogEntity(
            id = "audit-1",
            businessId = "business-1",
            eventType = "LOGIN",
            eventMessage = "Signed in",
            createdAt = 1_700_000_000_000,
        )

        // The first open creates the file evvetro_pos.db, which the later steps alter and reopen.
        val created = DatabaseModule.provideAppDatabase(context)
        created.auditDao().insert(entry)
        created.close()
        val file = context.getDatabasePath("evvetro_pos.db")
        // readVersion reads the version stored in the database file itself, so this checks what
        // reached disk.
        assertEquals(DatabaseVersion.CURRENT, readVersion(file))

        // Room checks every table against its expected layout only for a file without its
        // identity record, so remove that record to make the reopen validate all 38 tables.
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READWRITE).use {
            it.execSQL("DROP TABLE room_master_table")
        }

        val reopened = DatabaseModule.provideAppDatabase(context)
        // The row written before the table drop is read back once the reopen's validation has
        // passed.
        assertEquals(entry, reopened.auditDao().byId("audit-1"))
        reopened.close()
    }
}
