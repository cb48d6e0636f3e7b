/*
 * Stores and reads which branches a user or a device may use, in the user_branch_assignments and
 * device_branch_access tables. Two upsert adapters turn entities into bound INSERT and UPDATE
 * statements, and the upsert methods hand whole lists to them inside a writing transaction. Each
 * query prepares one statement on the connection that performSuspending lends, binds arguments in
 * order from index 1, steps through the rows and closes the statement in a finally block. The
 * delete and copy methods run one statement in a writing transaction and return Unit, so callers
 * get no count of changed rows.
 */
package com.evvetro.pos.data.local.dao

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.room3.EntityInsertAdapter
import androidx.room3.EntityUpsertAdapter
import androidx.room3.RoomDatabase
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.DeviceBranchAccessEntity
import com.evvetro.pos.data.local.entity.UserBranchAssignmentEntity
import kotlin.reflect.KClass

/**
 * Holds the database only to pass it to performSuspending, so each method works on a connection
 * for the length of its block and no prepared statement outlives the call.
 */
class BranchAccessDao_Impl(
    private val __db: RoomDatabase,
) : BranchAccessDao {
    /**
     * Upsert for user assignments: the insert half is tried first, and when a row with the same
     * key exists the update half rewrites it, matched by the userId and branchId in its WHERE
     * clause.
     */
    private val __upsertAdapterOfUserBranchAssignmentEntity:
        EntityUpsertAdapter<UserBranchAssignmentEntity> =
        EntityUpsertAdapter<UserBranchAssignmentEntity>(
            object : EntityInsertAdapter<UserBranchAssignmentEntity>() {
                protected override fun createQuery(): String =
                    "INSERT INTO `user_branch_assignments` (`userId`,`branchId`,`assignedByUserId`,`assignedAt`,`updatedAt`) VALUES (?,?,?,?,?)"

                // Placeholders are 1-based and follow the column list in the INSERT;
                // assignedByUserId is the only nullable column, so a missing value is bound as SQL
                // NULL rather than as text.
                protected override fun bind(statement: SQLiteStatement, entity: UserBranchAssignmentEntity) {
                    statement.bindText(1, entity.userId)
                    statement.bindText(2, entity.branchId)
                    val _tmpAssignedByUserId: String? = entity.assignedByUserId
                    if (_tmpAssignedByUserId == null) {
                        statement.bindNull(3)
                    } else {
                        statement.bindText(3, _tmpAssignedByUserId)
                    }
                    statement.bindLong(4, entity.assignedAt)
                    statement.bindLong(5, entity.updatedAt)
                }
            },
            object : EntityDeleteOrUpdateAdapter<UserBranchAssignmentEntity>() {
                protected override fun createQuery(): String =
                    "UPDATE `user_branch_assignments` SET `userId` = ?,`branchId` = ?,`assignedByUserId` = ?,`assignedAt` = ?,`updatedAt` = ? WHERE `userId` = ? AND `branchId` = ?"

                // Binds the five SET values first, then repeats userId and branchId at 6 and 7 for
                // the WHERE clause, so an update keeps the row's key; for userId u1 and branchId
                // b2 it writes back u1 and b2 and matches only the u1/b2 row.
                protected override fun bind(statement: SQLiteStatement, entity: UserBranchAssignmentEntity) {
                    statement.bindText(1, entity.userId)
                    statement.bindText(2, entity.branchId)
                    val _tmpAssignedByUserId: String? = entity.assignedByUserId
                    if (_tmpAssignedByUserId == null) {
                        statement.bindNull(3)
                    } else {
                        statement.bindText(3, _tmpAssignedByUserId)
                    }
                    statement.bindLong(4, entity.assignedAt)
                    statement.bindLong(5, entity.updatedAt)
                    statement.bindText(6, entity.userId)
                    statement.bindText(7, entity.branchId)
                }
            },
        )

    /**
     * Uses the same insert-then-update pattern for device access, with the update keyed by
     * deviceId and branchId; businessId is written but not matched, so an upsert can change the
     * business of an existing row.
     */
    private val __upsertAdapterOfDeviceBranchAccessEntity:
        EntityUpsertAdapter<DeviceBranchAccessEntity> =
        EntityUpsertAdapter<DeviceBranchAccessEntity>(
            object : EntityInsertAdapter<DeviceBranchAccessEntity>() {
                protected override fun createQuery(): String =
                    "INSERT INTO `device_branch_access` (`deviceId`,`businessId`,`branchId`,`isPrimary`,`assignedAt`,`updatedAt`) VALUES (?,?,?,?,?,?)"

                protected override fun bind(statement: SQLiteStatement, entity: DeviceBranchAccessEntity) {
                    statement.bindText(1, entity.deviceId)
                    statement.bindText(2, entity.businessId)
                    statement.bindText(3, entity.branchId)
                    // SQLite has no boolean type, so isPrimary is stored as 1 or 0, and
                    // primaryDeviceBranchId depends on this by filtering on isPrimary=1.
                    val _tmp: Int = if (entity.isPrimary) 1 else 0
                    statement.bindLong(4, _tmp.toLong())
                    statement.bindLong(5, entity.assignedAt)
                    statement.bindLong(6, entity.updatedAt)
                }
            },
            object : EntityDeleteOrUpdateAdapter<DeviceBranchAccessEntity>() {
                protected override fun createQuery(): String =
                    "UPDATE `device_branch_access` SET `deviceId` = ?,`businessId` = ?,`branchId` = ?,`isPrimary` = ?,`assignedAt` = ?,`updatedAt` = ? WHERE `deviceId` = ? AND `branchId` = ?"

                protected override fun bind(statement: SQLiteStatement, entity: DeviceBranchAccessEntity) {
                    statement.bindText(1, entity.deviceId)
                    statement.bindText(2, entity.businessId)
                    statement.bindText(3, entity.branchId)
                    val _tmp: Int = if (entity.isPrimary) 1 else 0
                    statement.bindLong(4, _tmp.toLong())
                    statement.bindLong(5, entity.assignedAt)
                    statement.bindLong(6, entity.updatedAt)
                    // After the six SET values, deviceId and branchId are bound again at 7 and 8
                    // for the WHERE clause.
                    statement.bindText(7, entity.deviceId)
                    statement.bindText(8, entity.branchId)
                }
            },
        )

    /**
     * Writes the whole list in one transaction, so if a statement throws, none of the rows stay
     * applied; an empty list runs no statements.
     */
    override suspend fun upsertUserAssignments(values: List<UserBranchAssignmentEntity>) {
        performSuspending(__db, false, true) { _connection ->
            __upsertAdapterOfUserBranchAssignmentEntity.upsert(_connection, values)
        }
    }

    /**
     * Same single-transaction upsert as for users, applied to device rows.
     */
    override suspend fun upsertDeviceAccess(values: List<DeviceBranchAccessEntity>) {
        performSuspending(__db, false, true) { _connection ->
            __upsertAdapterOfDeviceBranchAccessEntity.upsert(_connection, values)
        }
    }

    public override suspend fun userBranchIds(userId: String): List<String> {
        val _sql: String = "SELECT branchId FROM user_branch_assignments WHERE userId=?"
        // Reads are read-only and need no transaction; the finally block closes the statement even
        // when binding or stepping throws.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, userId)
                // Adds one String per row in the order SQLite returns them, since there is no
                // ORDER BY; a user with no rows yields an empty list.
                buildList {
                    while (_stmt.step()) {
                        val _item: String
                        _item = _stmt.getText(0)
                        add(_item)
                    }
                }
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Filters on both businessId and deviceId, so the same device under another business has a
     * separate set of branches.
     */
    public override suspend fun deviceBranchIds(businessId: String, deviceId: String): List<String> {
        val _sql: String = "SELECT branchId FROM device_branch_access WHERE businessId=? AND deviceId=?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, businessId)
                _argIndex = 2
                _stmt.bindText(_argIndex, deviceId)
                buildList {
                    while (_stmt.step()) {
                        val _item: String
                        _item = _stmt.getText(0)
                        add(_item)
                    }
                }
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns the branch of a row flagged primary, or null when the device has none; if several
     * rows are flagged, LIMIT 1 keeps one with no ORDER BY deciding which.
     */
    public override suspend fun primaryDeviceBranchId(businessId: String, deviceId: String): String? {
        val _sql: String = "SELECT branchId FROM device_branch_access WHERE businessId=? AND deviceId=? AND isPrimary=1 LIMIT 1"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, businessId)
                _argIndex = 2
                _stmt.bindText(_argIndex, deviceId)
                if (_stmt.step()) {
                    val _result: String?
                    if (_stmt.isNull(0)) {
                        _result = null
                    } else {
                        _result = _stmt.getText(0)
                    }
                    _result
                } else {
                    null
                }
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Removes all branch rows for the user in one writing transaction; a user with no rows is not
     * an error.
     */
    public override suspend fun clearUserBranches(userId: String): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "DELETE FROM user_branch_assignments WHERE userId=?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, userId)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    /**
     * Deletes only rows matching both businessId and deviceId, so rows for the same device under
     * other businesses stay.
     */
    public override suspend fun clearDeviceBranches(businessId: String, deviceId: String): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "DELETE FROM device_branch_access WHERE businessId=? AND deviceId=?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, businessId)
            _argIndex = 2
            _stmt.bindText(_argIndex, deviceId)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    // Copies the old branch's user assignments to the new branch, skipping rows that already exist.
    public override suspend fun copyUserAssignments(
        oldBranchId: String,
        newBranchId: String,
        updatedAt: Long,
    ): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "INSERT OR IGNORE INTO user_branch_assignments(userId,branchId,assignedByUserId,assignedAt,updatedAt) SELECT userId,?,assignedByUserId,assignedAt,? FROM user_branch_assignments WHERE branchId=?"
        // Bind order follows the SQL text: newBranchId replaces branchId in the SELECT list,
        // updatedAt stamps the copies, and oldBranchId picks the source rows; assignedByUserId and
        // assignedAt carry over unchanged. For example, a user on branch A copied to B at time 500
        // gets the row (user, B, same assigner, same assignedAt, 500) unless that row is already
        // there.
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, newBranchId)
            _argIndex = 2
            _stmt.bindLong(_argIndex, updatedAt)
            _argIndex = 3
            _stmt.bindText(_argIndex, oldBranchId)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    /**
     * Removes every user assignment for one branch; to move assignments, copyUserAssignments has
     * to run before this is called on the old branch, since clearing first leaves nothing to copy.
     */
    public override suspend fun clearBranchUserAssignments(branchId: String): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "DELETE FROM user_branch_assignments WHERE branchId=?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, branchId)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    /**
     * Both lists are empty because the values bound and read here are only strings, longs and a
     * boolean stored as an integer, none of which needs a converter.
     */
    public companion object {
        public fun getRequiredColumnConverters(): List<KClass<*>> = emptyList()

        public fun getRequiredDaoReturnTypeConverters(): List<KClass<*>> = emptyList()
    }
}
