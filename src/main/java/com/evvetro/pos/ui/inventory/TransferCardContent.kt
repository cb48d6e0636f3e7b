/*
 * Renders one card in the stock-transfer register and offers a receive action on it.
 * StockTransfersViewRowContent wraps its arguments in a TransferCardContent and calls Content.
 * Content shows the transfer's number, route, counts and status, and adds a receive button when
 * the shown conditions hold. The button launches receiveTransfer in the caller's scope, which
 * passes every shared state holder to repository.stockTransfersViewReceive. Because the holders
 * are MutableState objects owned by the screen, writes made during receiving reach every
 * composable that reads them, and busy disables the button while it is true.
 */
package com.evvetro.pos.ui.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.evvetro.pos.data.local.dao.StockTransferRegisterRow
import com.evvetro.pos.data.local.entity.BranchEntity
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.InventoryRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds no state of its own: every field is either a value for this one row or a state holder
 * shared with the rest of the screen, so a fresh instance per composition loses nothing.
 */
private class TransferCardContent(
    private val canReceive: Boolean,
    private val transfer: StockTransferRegisterRow,
    private val scope: CoroutineScope,
    private val repository: InventoryRepository,
    private val session: AuthSession,
    private val activeName: String,
    private val onInventoryChanged: () -> Unit,
    private val initialTransferFocused: MutableState<Boolean>,
    private val initialTransferId: String?,
    private val activeBranchId: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val message: MutableState<String?>,
    private val branches: MutableState<List<BranchEntity>>,
    private val selectedDestination: MutableState<BranchEntity?>,
    private val search: MutableState<String>,
    private val status: MutableState<String>,
    private val transfers: MutableState<List<StockTransferRegisterRow>>,
) {
    /**
     * Reads busy.value and activeBranchId.value during composition, so the card recomposes when
     * either changes and the button appears, disappears or re-enables accordingly.
     */
    @Composable
    fun Content() {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    Row(
                        Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The weight of 1f gives the text column all width left over after the
                        // button, which keeps the button at the row's end and lets long branch
                        // names take the remaining space.
                        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                            Text(transfer.transferNumber, fontWeight = FontWeight.SemiBold)
                            Text("${transfer.sourceBranchName} → ${transfer.destinationBranchName}", color = MaterialTheme.colorScheme.onSurfaceVariant)
                            // Underscores in the status become spaces for display, so IN_TRANSIT
                            // shows as IN TRANSIT; the condition below still compares the raw
                            // status value.
                            Text("${transfer.itemLines} lines • ${transfer.totalQuantity} units • ${transfer.status.replace('_', ' ')}")
                        }
                        // Only the destination branch may receive a transfer that is still in transit.
                        if (canReceive && transfer.status == "IN_TRANSIT" && transfer.destinationBranchId == activeBranchId.value) {
                            // Enabled only while busy is false, which blocks a second tap from
                            // launching another receive while one is marked as running.
                            Button(
                                onClick = {
                                    scope.launch {
                                        // The holders are passed as MutableState objects, not
                                        // their current values, so the receive call reads and
                                        // writes the live screen state instead of a snapshot.
                                        receiveTransfer(
                                            busy,
                                            repository,
                                            session,
                                            transfer,
                                            activeName,
                                            onInventoryChanged,
                                            message,
                                            initialTransferId,
                                            branches,
                                            activeBranchId,
                                            selectedDestination,
                                            search,
                                            status,
                                            transfers,
                                            initialTransferFocused
                                        )
                                    }
                                },
                                enabled = !busy.value
                            ) {
                                StockTransfersButtonLabel()
                            }
                        }
                    }
                }
    }
}

/**
 * One row of the transfer register: the card content of TransferCardContent over the screen's
 * shared state holders.
 */
@Composable
internal fun StockTransfersViewRowContent(
    canReceive: Boolean,
    transfer: StockTransferRegisterRow,
    scope: CoroutineScope,
    repository: InventoryRepository,
    session: AuthSession,
    activeName: String,
    onInventoryChanged: () -> Unit,
    initialTransferFocusedDelegate: MutableState<Boolean>,
    initialTransferId: String?,
    activeBranchIdDelegate: MutableState<String>,
    busyDelegate: MutableState<Boolean>,
    messageDelegate: MutableState<String?>,
    branchesDelegate: MutableState<List<BranchEntity>>,
    selectedDestinationDelegate: MutableState<BranchEntity?>,
    searchDelegate: MutableState<String>,
    statusDelegate: MutableState<String>,
    transfersDelegate: MutableState<List<StockTransferRegisterRow>>,
) {
    // A new wrapper is built on each composition of this row; since it keeps no state, that is
    // enough to forward the arguments in order.
    TransferCardContent(
        canReceive, transfer, scope, repository, session, activeName, onInventoryChanged, initialTransferFocusedDelegate,
        initialTransferId, activeBranchIdDelegate, busyDelegate, messageDelegate, branchesDelegate, selectedDestinationDelegate,
        searchDelegate, statusDelegate, transfersDelegate,
    ).Content()
}

/**
 * Only forwards to the repository, dropping the repository argument and keeping the rest in the
 * same positional order; every parameter is passed by position, so reordering either list without
 * the other would mix up holders of the same type.
 */
private suspend fun receiveTransfer(
    busy: MutableState<Boolean>,
    repository: InventoryRepository,
    session: AuthSession,
    transfer: StockTransferRegisterRow,
    activeName: String,
    onInventoryChanged: () -> Unit,
    message: MutableState<String?>,
    initialTransferId: String?,
    branches: MutableState<List<BranchEntity>>,
    activeBranchId: MutableState<String>,
    selectedDestination: MutableState<BranchEntity?>,
    search: MutableState<String>,
    status: MutableState<String>,
    transfers: MutableState<List<StockTransferRegisterRow>>,
    initialTransferFocused: MutableState<Boolean>,
) = repository.stockTransfersViewReceive(
    busy, session, transfer, activeName, onInventoryChanged, message, initialTransferId, branches, activeBranchId,
    selectedDestination, search, status, transfers, initialTransferFocused,
)

/**
 * Supplies the button's label content by calling receiveLabel with this RowScope, so the label is
 * laid out inside the button's row.
 */
@Composable
private fun RowScope.StockTransfersButtonLabel() = `ComposableSingletons$StockTransfersViewKt`.receiveLabel(this)
