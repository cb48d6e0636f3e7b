/*
 * Shows a single transfer row for a lazy list. An instance is built once with the row list and the
 * caller's shared MutableState holders, and a lazy list can then call it once per index. Each call
 * looks up the transfer at that index, wraps it in a Card and hands it to
 * StockTransfersViewRowContent together with every captured dependency. The states are shared, not
 * copied, so any write made inside a row reaches the caller.
 */
package com.evvetro.pos.ui.inventory

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.evvetro.pos.data.local.dao.StockTransferRegisterRow
import com.evvetro.pos.data.local.entity.BranchEntity
import com.evvetro.pos.data.repository.AuthSession
import com.evvetro.pos.data.repository.InventoryRepository
import kotlinx.coroutines.CoroutineScope

// Renders one stock transfer of the lazy list inside a rounded card.
class StockTransfersViewItemContent(
    private val items: List<StockTransferRegisterRow>,
    private val canReceive: Boolean,
    private val scope: CoroutineScope,
    private val repository: InventoryRepository,
    private val session: AuthSession,
    private val activeName: String,
    private val onInventoryChanged: () -> Unit,
    private val initialTransferFocusedDelegate: MutableState<Boolean>,
    private val initialTransferId: String?,
    private val activeBranchIdDelegate: MutableState<String>,
    private val busyDelegate: MutableState<Boolean>,
    private val messageDelegate: MutableState<String?>,
    private val branchesDelegate: MutableState<List<BranchEntity>>,
    private val selectedDestinationDelegate: MutableState<BranchEntity?>,
    private val searchDelegate: MutableState<String>,
    private val statusDelegate: MutableState<String>,
    private val transfersDelegate: MutableState<List<StockTransferRegisterRow>>,
) {
    /**
     * Making this an operator invoke lets an instance be called like a function, as
     * content(itemScope, index).
     */
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie in 0 until items.size, or List.get throws IndexOutOfBoundsException;
        // with three items, index 3 fails. The list comes from the constructor, so it stays the
        // same even if transfersDelegate later holds a different list.
        val transfer = this.items[index]
        Card(shape = RoundedCornerShape(14.dp)) {
            // Each argument is passed through as it is, so the row content works on the same
            // MutableState objects that the caller holds.
            StockTransfersViewRowContent(
                canReceive = canReceive,
                transfer = transfer,
                scope = scope,
                repository = repository,
                session = session,
                activeName = activeName,
                onInventoryChanged = onInventoryChanged,
                initialTransferFocusedDelegate = initialTransferFocusedDelegate,
                initialTransferId = initialTransferId,
                activeBranchIdDelegate = activeBranchIdDelegate,
                busyDelegate = busyDelegate,
                messageDelegate = messageDelegate,
                branchesDelegate = branchesDelegate,
                selectedDestinationDelegate = selectedDestinationDelegate,
                searchDelegate = searchDelegate,
                statusDelegate = statusDelegate,
                transfersDelegate = transfersDelegate,
            )
        }
    }
}
