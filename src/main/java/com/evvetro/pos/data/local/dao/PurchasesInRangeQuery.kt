package com.evvetro.pos.data.local.dao

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.evvetro.pos.data.local.entity.PurchaseEntity

/**
 * Runs one statement for a business and a pair of Long bounds and maps each returned row to a
 * PurchaseEntity, in result order.
 */
@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "LocalVariableName")
internal class PurchasesInRangeQuery(
	private val `sql`: String,
	private val businessId: String,
	private val startInclusive: Long,
	private val endExclusive: Long,
) {
	suspend fun invoke(connection: SQLiteConnection): List<PurchaseEntity> {
		// The finally block closes the statement whether the loop completes or a bind or read
		// throws.
		val _stmt: SQLiteStatement = connection.prepare(sql)
		try {
			// Positions must match the ? placeholders in sql. businessId goes at 1 and again at 4
			// through 7, and the two Long bounds at 2 and 3. Adding a placeholder shifts every
			// later index.
			var _argIndex: Int = 1
			_stmt.bindText(_argIndex, businessId)
			_argIndex = 2
			_stmt.bindLong(_argIndex, startInclusive)
			_argIndex = 3
			_stmt.bindLong(_argIndex, endExclusive)
			_argIndex = 4
			_stmt.bindText(_argIndex, businessId)
			_argIndex = 5
			_stmt.bindText(_argIndex, businessId)
			_argIndex = 6
			_stmt.bindText(_argIndex, businessId)
			_argIndex = 7
			_stmt.bindText(_argIndex, businessId)
			// Every column is looked up before the first step, so a result lacking one throws
			// before any row is read.
			val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
			val _columnIndexOfBusinessId: Int = getColumnIndexOrThrow(_stmt, "businessId")
			val _columnIndexOfSupplierId: Int = getColumnIndexOrThrow(_stmt, "supplierId")
			val _columnIndexOfSupplierName: Int = getColumnIndexOrThrow(_stmt, "supplierName")
			val _columnIndexOfPurchaseNumber: Int = getColumnIndexOrThrow(_stmt, "purchaseNumber")
			val _columnIndexOfInvoiceNumber: Int = getColumnIndexOrThrow(_stmt, "invoiceNumber")
			val _columnIndexOfTotalMinor: Int = getColumnIndexOrThrow(_stmt, "totalMinor")
			val _columnIndexOfAmountPaidMinor: Int = getColumnIndexOrThrow(_stmt, "amountPaidMinor")
			val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
			val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
			val _columnIndexOfReceivedAt: Int = getColumnIndexOrThrow(_stmt, "receivedAt")
			val _columnIndexOfCreatedByUserId: Int = getColumnIndexOrThrow(_stmt, "createdByUserId")
			val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
			val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
			val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
			val _result: MutableList<PurchaseEntity> = mutableListOf()
			while (_stmt.step()) {
				val _item: PurchaseEntity
				val _tmpId: String
				_tmpId = _stmt.getText(_columnIndexOfId)
				val _tmpBusinessId: String
				_tmpBusinessId = _stmt.getText(_columnIndexOfBusinessId)
				val _tmpSupplierId: String
				_tmpSupplierId = _stmt.getText(_columnIndexOfSupplierId)
				val _tmpSupplierName: String
				_tmpSupplierName = _stmt.getText(_columnIndexOfSupplierName)
				val _tmpPurchaseNumber: String
				_tmpPurchaseNumber = _stmt.getText(_columnIndexOfPurchaseNumber)
				// Only invoiceNumber and note may be NULL here; SQL NULL becomes Kotlin null.
				val _tmpInvoiceNumber: String?
				if (_stmt.isNull(_columnIndexOfInvoiceNumber)) {
					_tmpInvoiceNumber = null
				} else {
					_tmpInvoiceNumber = _stmt.getText(_columnIndexOfInvoiceNumber)
				}
				val _tmpTotalMinor: Long
				_tmpTotalMinor = _stmt.getLong(_columnIndexOfTotalMinor)
				val _tmpAmountPaidMinor: Long
				_tmpAmountPaidMinor = _stmt.getLong(_columnIndexOfAmountPaidMinor)
				val _tmpPaymentMethod: String
				_tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
				val _tmpNote: String?
				if (_stmt.isNull(_columnIndexOfNote)) {
					_tmpNote = null
				} else {
					_tmpNote = _stmt.getText(_columnIndexOfNote)
				}
				val _tmpReceivedAt: Long
				_tmpReceivedAt = _stmt.getLong(_columnIndexOfReceivedAt)
				val _tmpCreatedByUserId: String
				_tmpCreatedByUserId = _stmt.getText(_columnIndexOfCreatedByUserId)
				val _tmpCreatedAt: Long
				_tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
				val _tmpSyncState: String
				_tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
				val _tmpBranchId: String
				_tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
				// The arguments are positional and must follow the PurchaseEntity constructor
				// order. receivedAt and createdAt are both Long, so swapping them would still
				// compile.
				_item = PurchaseEntity(_tmpId,_tmpBusinessId,_tmpSupplierId,_tmpSupplierName,_tmpPurchaseNumber,_tmpInvoiceNumber,_tmpTotalMinor,_tmpAmountPaidMinor,_tmpPaymentMethod,_tmpNote,_tmpReceivedAt,_tmpCreatedByUserId,_tmpCreatedAt,_tmpSyncState,_tmpBranchId)
				_result.add(_item)
			}
			// Empty, not null, when no row matches.
			return _result
		} finally {
			_stmt.close()
		}
	}
}
