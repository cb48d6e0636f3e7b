package com.evvetro.pos.data.local.database

import androidx.room3.RoomOpenDelegate
import androidx.room3.RoomOpenDelegate.ValidationResult
import androidx.room3.util.TableInfo
import androidx.sqlite.SQLiteConnection

/**
 * Checks an opened database against the table layouts built in onValidateSchema3. The version and
 * both identity hashes go unchanged to RoomOpenDelegate.
 */
class `AppDatabase_Impl$createOpenDelegate$_openDelegate$1`(
    version: Int,
    identityHash: String,
    legacyIdentityHash: String
) : RoomOpenDelegate(version, identityHash, legacyIdentityHash) {

    // Reads each table from the open database and compares it with the expected layout.
    private suspend fun onValidateSchema3(connection: SQLiteConnection): ValidationResult {
        // Expected columns are keyed by name, so the order of these put calls does not affect the
        // comparison. Each column's declared type, nullability, primary key position and default
        // must still match what the database reports for held_sale_items.
        val _columnsHeldSaleItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // primaryKeyPosition 1 on id, with every other column at 0, makes id the whole primary
        // key. A composite key would number its columns 1, 2 and so on in key order.
        _columnsHeldSaleItems.put("id", TableInfo.Column(
            name = "id",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 1,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsHeldSaleItems.put("heldSaleId", TableInfo.Column(
            name = "heldSaleId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsHeldSaleItems.put("businessId", TableInfo.Column(
            name = "businessId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsHeldSaleItems.put("productId", TableInfo.Column(
            name = "productId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsHeldSaleItems.put("productName", TableInfo.Column(
            name = "productName",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsHeldSaleItems.put("sku", TableInfo.Column(
            name = "sku",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // quantity and unitMultiplier are REAL, while the columns ending in Minor are INTEGER.
        // Changing a declared type here, or in the table, makes this check fail for
        // held_sale_items.
        _columnsHeldSaleItems.put("quantity", TableInfo.Column(
            name = "quantity",
            type = "REAL",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsHeldSaleItems.put("saleUnit", TableInfo.Column(
            name = "saleUnit",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsHeldSaleItems.put("priceTier", TableInfo.Column(
            name = "priceTier",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsHeldSaleItems.put("unitMultiplier", TableInfo.Column(
            name = "unitMultiplier",
            type = "REAL",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsHeldSaleItems.put("unitTotalPriceMinor", TableInfo.Column(
            name = "unitTotalPriceMinor",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsHeldSaleItems.put("lineTotalMinor", TableInfo.Column(
            name = "lineTotalMinor",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsHeldSaleItems.put("createdAt", TableInfo.Column(
            name = "createdAt",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // The table must report exactly this one foreign key. Deleting a held_sales row deletes
        // its held_sale_items rows, and NO ACTION on update means a changed held_sales.id is not
        // carried over to the items.
        val _foreignKeysHeldSaleItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysHeldSaleItems.add(TableInfo.ForeignKey(
            table = "held_sales",
            onDelete = "CASCADE",
            onUpdate = "NO ACTION",
            columnNames = listOf("heldSaleId"),
            referenceColumnNames = listOf("id")
        ))
        // All three indices are non-unique, so many items may share a heldSaleId, businessId or
        // productId. Each index must exist with the same columns, uniqueness and ASC order for the
        // table to pass.
        val _indicesHeldSaleItems: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesHeldSaleItems.add(TableInfo.Index(
            name = "index_held_sale_items_heldSaleId",
            unique = false,
            columns = listOf("heldSaleId"),
            orders = listOf("ASC")
        ))
        _indicesHeldSaleItems.add(TableInfo.Index(
            name = "index_held_sale_items_businessId",
            unique = false,
            columns = listOf("businessId"),
            orders = listOf("ASC")
        ))
        _indicesHeldSaleItems.add(TableInfo.Index(
            name = "index_held_sale_items_productId",
            unique = false,
            columns = listOf("productId"),
            orders = listOf("ASC")
        ))
        // Bundles the expected columns, foreign keys and indices under the table name.
        // TableInfo.read builds the same structure from the live table so the two can be compared
        // with equals.
        val _infoHeldSaleItems: TableInfo = TableInfo(
            name = "held_sale_items",
            columns = _columnsHeldSaleItems,
            foreignKeys = _foreignKeysHeldSaleItems,
            indices = _indicesHeldSaleItems
        )
        val _existingHeldSaleItems: TableInfo = TableInfo.read(connection, "held_sale_items")
        // The first table that differs ends validation with a failure. Tables checked after it are
        // never read, so the message always describes exactly one table.
        if (!_infoHeldSaleItems.equals(_existingHeldSaleItems)) {
            // trimMargin drops the blank first line and everything up to each '|'. The message is
            // "held_sale_items(com.evvetro.pos.data.local.entity.HeldSaleItemEntity).", then "
            // Expected:" on its own line with the expected TableInfo text, then a new line "
            // Found:" followed by what the database holds.
            return ValidationResult(
                isValid = false,
                expectedFoundMsg = """
                        |held_sale_items(com.evvetro.pos.data.local.entity.HeldSaleItemEntity).
                        | Expected:
                        |""".trimMargin() + _infoHeldSaleItems + """
                        |
                        | Found:
                        |""".trimMargin() + _existingHeldSaleItems)
        }
        // Same pattern as held_sale_items. audit_logs has more nullable columns, and three of its
        // columns carry defaults.
        val _columnsAuditLogs: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAuditLogs.put("id", TableInfo.Column(
            name = "id",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 1,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsAuditLogs.put("businessId", TableInfo.Column(
            name = "businessId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsAuditLogs.put("actorUserId", TableInfo.Column(
            name = "actorUserId",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsAuditLogs.put("actorUsername", TableInfo.Column(
            name = "actorUsername",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsAuditLogs.put("eventType", TableInfo.Column(
            name = "eventType",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsAuditLogs.put("eventMessage", TableInfo.Column(
            name = "eventMessage",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsAuditLogs.put("actionCode", TableInfo.Column(
            name = "actionCode",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsAuditLogs.put("entityType", TableInfo.Column(
            name = "entityType",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsAuditLogs.put("entityId", TableInfo.Column(
            name = "entityId",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // The default is kept as SQL text including its single quotes. An insert that omits
        // metadataJson therefore stores the two characters {}, not NULL.
        _columnsAuditLogs.put("metadataJson", TableInfo.Column(
            name = "metadataJson",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = "'{}'",
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsAuditLogs.put("deviceId", TableInfo.Column(
            name = "deviceId",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsAuditLogs.put("deviceName", TableInfo.Column(
            name = "deviceName",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // An insert that omits originPlatform stores android, and one that omits syncState stores
        // PENDING. These two and metadataJson are the only audit_logs columns with defaults. Every
        // other NOT NULL column here must be supplied on insert.
        _columnsAuditLogs.put("originPlatform", TableInfo.Column(
            name = "originPlatform",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = "'android'",
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsAuditLogs.put("syncState", TableInfo.Column(
            name = "syncState",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = "'PENDING'",
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsAuditLogs.put("createdAt", TableInfo.Column(
            name = "createdAt",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // audit_logs declares no foreign keys. The empty set still takes part in the comparison,
        // so a foreign key found on the live table fails the check.
        val _foreignKeysAuditLogs: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAuditLogs: MutableSet<TableInfo.Index> = mutableSetOf()
        // Every audit_logs index leads with businessId, so lookups filtered by business and then
        // by time, event type, entity type or actor username can use them. None is unique, so
        // those pairs may repeat.
        _indicesAuditLogs.add(TableInfo.Index(
            name = "index_audit_logs_businessId_createdAt",
            unique = false,
            columns = listOf("businessId", "createdAt"),
            orders = listOf("ASC", "ASC")
        ))
        _indicesAuditLogs.add(TableInfo.Index(
            name = "index_audit_logs_businessId_eventType",
            unique = false,
            columns = listOf("businessId", "eventType"),
            orders = listOf("ASC", "ASC")
        ))
        _indicesAuditLogs.add(TableInfo.Index(
            name = "index_audit_logs_businessId_entityType",
            unique = false,
            columns = listOf("businessId", "entityType"),
            orders = listOf("ASC", "ASC")
        ))
        _indicesAuditLogs.add(TableInfo.Index(
            name = "index_audit_logs_businessId_actorUsername",
            unique = false,
            columns = listOf("businessId", "actorUsername"),
            orders = listOf("ASC", "ASC")
        ))
        val _infoAuditLogs: TableInfo = TableInfo(
            name = "audit_logs",
            columns = _columnsAuditLogs,
            foreignKeys = _foreignKeysAuditLogs,
            indices = _indicesAuditLogs
        )
        val _existingAuditLogs: TableInfo = TableInfo.read(connection, "audit_logs")
        if (!_infoAuditLogs.equals(_existingAuditLogs)) {
            return ValidationResult(
                isValid = false,
                expectedFoundMsg = """
                        |audit_logs(com.evvetro.pos.data.local.entity.AuditLogEntity).
                        | Expected:
                        |""".trimMargin() + _infoAuditLogs + """
                        |
                        | Found:
                        |""".trimMargin() + _existingAuditLogs)
        }
        // This id is an INTEGER primary key, unlike the TEXT ids in the other tables, which makes
        // it SQLite's rowid. receipt_cloud_anchors refers to it through receiptSecurityRecordId.
        val _columnsReceiptSecurityRecords: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsReceiptSecurityRecords.put("id", TableInfo.Column(
            name = "id",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 1,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsReceiptSecurityRecords.put("businessId", TableInfo.Column(
            name = "businessId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsReceiptSecurityRecords.put("receiptType", TableInfo.Column(
            name = "receiptType",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsReceiptSecurityRecords.put("entityRef", TableInfo.Column(
            name = "entityRef",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsReceiptSecurityRecords.put("receiptNumber", TableInfo.Column(
            name = "receiptNumber",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsReceiptSecurityRecords.put("payloadVersion", TableInfo.Column(
            name = "payloadVersion",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsReceiptSecurityRecords.put("payloadHash", TableInfo.Column(
            name = "payloadHash",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsReceiptSecurityRecords.put("payloadJson", TableInfo.Column(
            name = "payloadJson",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsReceiptSecurityRecords.put("signatureB64", TableInfo.Column(
            name = "signatureB64",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsReceiptSecurityRecords.put("publicKeyB64", TableInfo.Column(
            name = "publicKeyB64",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsReceiptSecurityRecords.put("keyId", TableInfo.Column(
            name = "keyId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsReceiptSecurityRecords.put("previousChainHash", TableInfo.Column(
            name = "previousChainHash",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsReceiptSecurityRecords.put("chainHash", TableInfo.Column(
            name = "chainHash",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsReceiptSecurityRecords.put("sealOrigin", TableInfo.Column(
            name = "sealOrigin",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // sealedAt is TEXT, while the timestamps in the held sale, audit and stock tables are
        // INTEGER. Any ordering on sealedAt is therefore done on its text.
        _columnsReceiptSecurityRecords.put("sealedAt", TableInfo.Column(
            name = "sealedAt",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        val _foreignKeysReceiptSecurityRecords: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesReceiptSecurityRecords: MutableSet<TableInfo.Index> = mutableSetOf()
        // All three unique indices are scoped by businessId. Within one business, a receiptNumber
        // cannot be reused, the same receiptType and entityRef cannot be recorded twice, and a
        // chainHash cannot repeat. An insert that breaks any of these fails with a constraint
        // error unless its conflict strategy says otherwise.
        _indicesReceiptSecurityRecords.add(TableInfo.Index(
            name = "index_receipt_security_records_businessId_receiptNumber",
            unique = true,
            columns = listOf("businessId", "receiptNumber"),
            orders = listOf("ASC", "ASC")
        ))
        _indicesReceiptSecurityRecords.add(TableInfo.Index(
            name = "index_receipt_security_records_businessId_receiptType_entityRef",
            unique = true,
            columns = listOf("businessId", "receiptType", "entityRef"),
            orders = listOf("ASC", "ASC", "ASC")
        ))
        _indicesReceiptSecurityRecords.add(TableInfo.Index(
            name = "index_receipt_security_records_businessId_chainHash",
            unique = true,
            columns = listOf("businessId", "chainHash"),
            orders = listOf("ASC", "ASC")
        ))
        val _infoReceiptSecurityRecords: TableInfo = TableInfo(
            name = "receipt_security_records",
            columns = _columnsReceiptSecurityRecords,
            foreignKeys = _foreignKeysReceiptSecurityRecords,
            indices = _indicesReceiptSecurityRecords
        )
        val _existingReceiptSecurityRecords: TableInfo = TableInfo.read(connection, "receipt_security_records")
        if (!_infoReceiptSecurityRecords.equals(_existingReceiptSecurityRecords)) {
            return ValidationResult(
                isValid = false,
                expectedFoundMsg = """
                        |receipt_security_records(com.evvetro.pos.data.local.entity.ReceiptSecurityRecordEntity).
                        | Expected:
                        |""".trimMargin() + _infoReceiptSecurityRecords + """
                        |
                        | Found:
                        |""".trimMargin() + _existingReceiptSecurityRecords)
        }
        // receipt_cloud_anchors is checked after receipt_security_records. If the referenced table
        // differs, validation has already stopped there.
        val _columnsReceiptCloudAnchors: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The primary key is the referenced record's id, so each receipt_security_records row has
        // at most one anchor row.
        _columnsReceiptCloudAnchors.put("receiptSecurityRecordId", TableInfo.Column(
            name = "receiptSecurityRecordId",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 1,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsReceiptCloudAnchors.put("keyId", TableInfo.Column(
            name = "keyId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsReceiptCloudAnchors.put("chainHash", TableInfo.Column(
            name = "chainHash",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsReceiptCloudAnchors.put("cloudAnchorId", TableInfo.Column(
            name = "cloudAnchorId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // anchoredAt and lastAttemptAt are TEXT, in the same way as sealedAt.
        _columnsReceiptCloudAnchors.put("anchoredAt", TableInfo.Column(
            name = "anchoredAt",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsReceiptCloudAnchors.put("lastAttemptAt", TableInfo.Column(
            name = "lastAttemptAt",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // lastError is NOT NULL, so a row with no error to report must still store a string here.
        _columnsReceiptCloudAnchors.put("lastError", TableInfo.Column(
            name = "lastError",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        val _foreignKeysReceiptCloudAnchors: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Deleting a receipt_security_records row deletes its anchor. NO ACTION on update means a
        // changed id is not carried over to the anchor.
        _foreignKeysReceiptCloudAnchors.add(TableInfo.ForeignKey(
            table = "receipt_security_records",
            onDelete = "CASCADE",
            onUpdate = "NO ACTION",
            columnNames = listOf("receiptSecurityRecordId"),
            referenceColumnNames = listOf("id")
        ))
        val _indicesReceiptCloudAnchors: MutableSet<TableInfo.Index> = mutableSetOf()
        // Unlike the per-business chainHash index on receipt_security_records, this uniqueness is
        // not scoped by businessId. Two anchors with the same chainHash conflict even when their
        // records belong to different businesses.
        _indicesReceiptCloudAnchors.add(TableInfo.Index(
            name = "index_receipt_cloud_anchors_chainHash",
            unique = true,
            columns = listOf("chainHash"),
            orders = listOf("ASC")
        ))
        val _infoReceiptCloudAnchors: TableInfo = TableInfo(
            name = "receipt_cloud_anchors",
            columns = _columnsReceiptCloudAnchors,
            foreignKeys = _foreignKeysReceiptCloudAnchors,
            indices = _indicesReceiptCloudAnchors
        )
        val _existingReceiptCloudAnchors: TableInfo = TableInfo.read(connection, "receipt_cloud_anchors")
        if (!_infoReceiptCloudAnchors.equals(_existingReceiptCloudAnchors)) {
            return ValidationResult(
                isValid = false,
                expectedFoundMsg = """
                        |receipt_cloud_anchors(com.evvetro.pos.data.local.entity.ReceiptCloudAnchorEntity).
                        | Expected:
                        |""".trimMargin() + _infoReceiptCloudAnchors + """
                        |
                        | Found:
                        |""".trimMargin() + _existingReceiptCloudAnchors)
        }
        // stock_transfers and its items and events declare no foreign keys. Their syncState
        // columns have no default, unlike audit_logs.syncState, so inserts must supply a value.
        val _columnsStockTransfers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsStockTransfers.put("id", TableInfo.Column(
            name = "id",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 1,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransfers.put("businessId", TableInfo.Column(
            name = "businessId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransfers.put("transferNumber", TableInfo.Column(
            name = "transferNumber",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransfers.put("sourceBranchId", TableInfo.Column(
            name = "sourceBranchId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransfers.put("destinationBranchId", TableInfo.Column(
            name = "destinationBranchId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransfers.put("status", TableInfo.Column(
            name = "status",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransfers.put("note", TableInfo.Column(
            name = "note",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransfers.put("dispatchedByUserId", TableInfo.Column(
            name = "dispatchedByUserId",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // dispatchedAt is NOT NULL, while receivedByUserId and receivedAt are nullable. A row
        // therefore always carries a dispatch time but may lack the receipt fields.
        _columnsStockTransfers.put("dispatchedAt", TableInfo.Column(
            name = "dispatchedAt",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransfers.put("receivedByUserId", TableInfo.Column(
            name = "receivedByUserId",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransfers.put("receivedAt", TableInfo.Column(
            name = "receivedAt",
            type = "INTEGER",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransfers.put("createdAt", TableInfo.Column(
            name = "createdAt",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransfers.put("updatedAt", TableInfo.Column(
            name = "updatedAt",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransfers.put("syncState", TableInfo.Column(
            name = "syncState",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        val _foreignKeysStockTransfers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesStockTransfers: MutableSet<TableInfo.Index> = mutableSetOf()
        // The standalone businessId index is checked in addition to the composites that start with
        // businessId. All five indices must exist in the database for validation to pass.
        _indicesStockTransfers.add(TableInfo.Index(
            name = "index_stock_transfers_businessId",
            unique = false,
            columns = listOf("businessId"),
            orders = listOf("ASC")
        ))
        _indicesStockTransfers.add(TableInfo.Index(
            name = "index_stock_transfers_businessId_sourceBranchId",
            unique = false,
            columns = listOf("businessId", "sourceBranchId"),
            orders = listOf("ASC", "ASC")
        ))
        _indicesStockTransfers.add(TableInfo.Index(
            name = "index_stock_transfers_businessId_destinationBranchId",
            unique = false,
            columns = listOf("businessId", "destinationBranchId"),
            orders = listOf("ASC", "ASC")
        ))
        _indicesStockTransfers.add(TableInfo.Index(
            name = "index_stock_transfers_businessId_status",
            unique = false,
            columns = listOf("businessId", "status"),
            orders = listOf("ASC", "ASC")
        ))
        // This is the only unique index on stock_transfers. A transferNumber may repeat across
        // businesses but not within one business.
        _indicesStockTransfers.add(TableInfo.Index(
            name = "index_stock_transfers_businessId_transferNumber",
            unique = true,
            columns = listOf("businessId", "transferNumber"),
            orders = listOf("ASC", "ASC")
        ))
        val _infoStockTransfers: TableInfo = TableInfo(
            name = "stock_transfers",
            columns = _columnsStockTransfers,
            foreignKeys = _foreignKeysStockTransfers,
            indices = _indicesStockTransfers
        )
        val _existingStockTransfers: TableInfo = TableInfo.read(connection, "stock_transfers")
        if (!_infoStockTransfers.equals(_existingStockTransfers)) {
            return ValidationResult(
                isValid = false,
                expectedFoundMsg = """
                        |stock_transfers(com.evvetro.pos.data.local.entity.StockTransferEntity).
                        | Expected:
                        |""".trimMargin() + _infoStockTransfers + """
                        |
                        | Found:
                        |""".trimMargin() + _existingStockTransfers)
        }
        val _columnsStockTransferItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsStockTransferItems.put("id", TableInfo.Column(
            name = "id",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 1,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransferItems.put("businessId", TableInfo.Column(
            name = "businessId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // transferId is indexed but has no foreign key. Deleting a stock_transfers row leaves its
        // items and events in place unless they are removed separately.
        _columnsStockTransferItems.put("transferId", TableInfo.Column(
            name = "transferId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransferItems.put("productId", TableInfo.Column(
            name = "productId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // quantity is REAL, so fractional amounts are stored as they are. unitCostMinor below is
        // an INTEGER amount.
        _columnsStockTransferItems.put("quantity", TableInfo.Column(
            name = "quantity",
            type = "REAL",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        // Both batch ids and the lot and date fields are nullable. An item can therefore be stored
        // without any batch or lot details.
        _columnsStockTransferItems.put("sourceStockBatchId", TableInfo.Column(
            name = "sourceStockBatchId",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransferItems.put("destinationStockBatchId", TableInfo.Column(
            name = "destinationStockBatchId",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransferItems.put("lotNumber", TableInfo.Column(
            name = "lotNumber",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransferItems.put("manufacturedAt", TableInfo.Column(
            name = "manufacturedAt",
            type = "INTEGER",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransferItems.put("expiryAt", TableInfo.Column(
            name = "expiryAt",
            type = "INTEGER",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransferItems.put("unitCostMinor", TableInfo.Column(
            name = "unitCostMinor",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransferItems.put("createdAt", TableInfo.Column(
            name = "createdAt",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransferItems.put("updatedAt", TableInfo.Column(
            name = "updatedAt",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransferItems.put("syncState", TableInfo.Column(
            name = "syncState",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        val _foreignKeysStockTransferItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesStockTransferItems: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesStockTransferItems.add(TableInfo.Index(
            name = "index_stock_transfer_items_businessId",
            unique = false,
            columns = listOf("businessId"),
            orders = listOf("ASC")
        ))
        _indicesStockTransferItems.add(TableInfo.Index(
            name = "index_stock_transfer_items_transferId",
            unique = false,
            columns = listOf("transferId"),
            orders = listOf("ASC")
        ))
        _indicesStockTransferItems.add(TableInfo.Index(
            name = "index_stock_transfer_items_productId",
            unique = false,
            columns = listOf("productId"),
            orders = listOf("ASC")
        ))
        _indicesStockTransferItems.add(TableInfo.Index(
            name = "index_stock_transfer_items_sourceStockBatchId",
            unique = false,
            columns = listOf("sourceStockBatchId"),
            orders = listOf("ASC")
        ))
        _indicesStockTransferItems.add(TableInfo.Index(
            name = "index_stock_transfer_items_destinationStockBatchId",
            unique = false,
            columns = listOf("destinationStockBatchId"),
            orders = listOf("ASC")
        ))
        val _infoStockTransferItems: TableInfo = TableInfo(
            name = "stock_transfer_items",
            columns = _columnsStockTransferItems,
            foreignKeys = _foreignKeysStockTransferItems,
            indices = _indicesStockTransferItems
        )
        val _existingStockTransferItems: TableInfo = TableInfo.read(connection, "stock_transfer_items")
        if (!_infoStockTransferItems.equals(_existingStockTransferItems)) {
            return ValidationResult(
                isValid = false,
                expectedFoundMsg = """
                        |stock_transfer_items(com.evvetro.pos.data.local.entity.StockTransferItemEntity).
                        | Expected:
                        |""".trimMargin() + _infoStockTransferItems + """
                        |
                        | Found:
                        |""".trimMargin() + _existingStockTransferItems)
        }
        // Events follow the items table's pattern, with no foreign keys and non-unique indices on
        // businessId, transferId and branchId. branchId is NOT NULL, so every event names a
        // branch.
        val _columnsStockTransferEvents: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsStockTransferEvents.put("id", TableInfo.Column(
            name = "id",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 1,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransferEvents.put("businessId", TableInfo.Column(
            name = "businessId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransferEvents.put("transferId", TableInfo.Column(
            name = "transferId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransferEvents.put("eventType", TableInfo.Column(
            name = "eventType",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransferEvents.put("branchId", TableInfo.Column(
            name = "branchId",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransferEvents.put("actorUserId", TableInfo.Column(
            name = "actorUserId",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransferEvents.put("note", TableInfo.Column(
            name = "note",
            type = "TEXT",
            notNull = false,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransferEvents.put("createdAt", TableInfo.Column(
            name = "createdAt",
            type = "INTEGER",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        _columnsStockTransferEvents.put("syncState", TableInfo.Column(
            name = "syncState",
            type = "TEXT",
            notNull = true,
            primaryKeyPosition = 0,
            defaultValue = null,
            createdFrom = TableInfo.CREATED_FROM_ENTITY
        ))
        val _foreignKeysStockTransferEvents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesStockTransferEvents: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesStockTransferEvents.add(TableInfo.Index(
            name = "index_stock_transfer_events_businessId",
            unique = false,
            columns = listOf("businessId"),
            orders = listOf("ASC")
        ))
        _indicesStockTransferEvents.add(TableInfo.Index(
            name = "index_stock_transfer_events_transferId",
            unique = false,
            columns = listOf("transferId"),
            orders = listOf("ASC")
        ))
        _indicesStockTransferEvents.add(TableInfo.Index(
            name = "index_stock_transfer_events_branchId",
            unique = false,
            columns = listOf("branchId"),
            orders = listOf("ASC")
        ))
        val _infoStockTransferEvents: TableInfo = TableInfo(
            name = "stock_transfer_events",
            columns = _columnsStockTransferEvents,
            foreignKeys = _foreignKeysStockTransferEvents,
            indices = _indicesStockTransferEvents
        )
        val _existingStockTransferEvents: TableInfo = TableInfo.read(connection, "stock_transfer_events")
        if (!_infoStockTransferEvents.equals(_existingStockTransferEvents)) {
            return ValidationResult(
                isValid = false,
                expectedFoundMsg = """
                        |stock_transfer_events(com.evvetro.pos.data.local.entity.StockTransferEventEntity).
                        | Expected:
                        |""".trimMargin() + _infoStockTransferEvents + """
                        |
                        | Found:
                        |""".trimMargin() + _existingStockTransferEvents)
        }
        // Reached only when all seven tables matched. The message is null because there is no
        // difference to report.
        return ValidationResult(true, null)
    }

}
