/*
 * Keeps the credit screen's state in Compose mutable state, so a composable that reads any
 * property recomposes when it is later assigned. It holds the account list, the selected
 * customer's ledger, filters, a payment form, credit-limit editing and receipts together, with
 * loading starting as true.
 */
package com.evvetro.pos.ui.credit

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.evvetro.pos.data.local.entity.CustomerLedgerEntryEntity
import com.evvetro.pos.data.repository.CreditAccountSnapshot
import com.evvetro.pos.data.repository.CustomerPaymentReceiptDetails
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class CreditUiState {
    var accounts by mutableStateOf<List<CreditAccountSnapshot>>(emptyList())
    var selectedCustomerId by mutableStateOf<String?>(null)
    var ledger by mutableStateOf<List<CustomerLedgerEntryEntity>>(emptyList())
    var tab by mutableStateOf(CreditTab.ACCOUNTS)
    var search by mutableStateOf("")
    var onlyDebtors by mutableStateOf(false)
    var datePreset by mutableStateOf(CreditDatePreset.ALL)
    /**
     * Both custom range strings start as today's date in yyyy-MM-dd form, and Locale.US keeps the
     * digits ASCII whatever the device locale.
     */
    var customStart by mutableStateOf<String?>(SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()))
    var customEnd by mutableStateOf<String?>(SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()))
    /**
     * Both numeric bounds start null and are not derived from the text fields here, so they carry
     * no range until assigned.
     */
    var customStartInclusive by mutableStateOf<Long?>(null)
    var customEndExclusive by mutableStateOf<Long?>(null)
    var customError by mutableStateOf<String?>(null)
    var loading by mutableStateOf(true)
    var error by mutableStateOf<String?>(null)
    var refreshNonce by mutableIntStateOf(0)
    var amount by mutableStateOf("")
    var method by mutableStateOf("CASH")
    var reference by mutableStateOf("")
    var note by mutableStateOf("")
    var paymentBusy by mutableStateOf(false)
    var paymentError by mutableStateOf<String?>(null)
    /**
     * The limit is edited as text, starting as "0.00", not as a number.
     */
    var creditLimitText by mutableStateOf("0.00")
    var creditLimitBusy by mutableStateOf(false)
    var creditLimitError by mutableStateOf<String?>(null)
    var lastReceipt by mutableStateOf<CustomerPaymentReceiptDetails?>(null)
    var receiptPreview by mutableStateOf<CustomerPaymentReceiptDetails?>(null)
}
