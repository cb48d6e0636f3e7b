package com.evvetro.pos.ui.inventory

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.evvetro.pos.R

/** Shared, state-free composable lambdas used by InventoryListView. */
internal object `ComposableSingletons$InventoryListViewKt` {
    /**
     * Each block is built once and reused on every composition, so it must stay free of captured
     * state. The key names this lambda's group in the slot table and must stay distinct from the
     * other keys in this object. The same number is passed to traceEventStart so trace entries
     * match the group.
     */
    internal val `lambda$-1143843257`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -1143843257,
        tracked = false,
        block = { composer: Composer, extraConstant: Int ->
            sourceInformation(composer, "C274@14075L38:InventoryListView.kt#xzdl7b")
            if (composer.shouldExecute((extraConstant and 3) != 2, extraConstant and 1)) {
                // traceEventStart and traceEventEnd must always pair up within one run. Both are
                // guarded so that when tracing is off, each call costs only the isTraceInProgress
                // check.
                if (isTraceInProgress()) traceEventStart(-1143843257, extraConstant, -1, "com.evvetro.pos.ui.inventory.ComposableSingletons${'$'}InventoryListViewKt.lambda$-1143843257.<anonymous> (InventoryListView.kt:274)")
                Text("Name, SKU, barcode or category")
                if (isTraceInProgress()) traceEventEnd()
            } else {
                // Skipping still has to move the composer past this lambda's group. Otherwise the
                // slot table would fall out of step with the groups recorded on the last
                // composition.
                composer.skipToGroupEnd()
            }
        },
    ) as Function2<Composer, Int, Unit>

    /**
     * This icon stands alone with no text beside it, so it carries its own content description for
     * accessibility services.
     */
    internal val `lambda$-1569298877`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -1569298877,
        tracked = false,
        block = { composer: Composer, extraConstant: Int ->
            sourceInformation(composer, "C284@14852L39,284@14847L104:InventoryListView.kt#xzdl7b")
            if (composer.shouldExecute((extraConstant and 3) != 2, extraConstant and 1)) {
                if (isTraceInProgress()) traceEventStart(-1569298877, extraConstant, -1, "com.evvetro.pos.ui.inventory.ComposableSingletons${'$'}InventoryListViewKt.lambda$-1569298877.<anonymous> (InventoryListView.kt:284)")
                Icon(painterResource(R.drawable.ic_pos_scan), "Scan barcode", modifier = Modifier.size(21.dp))
                if (isTraceInProgress()) traceEventEnd()
            } else {
                composer.skipToGroupEnd()
            }
        },
    ) as Function2<Composer, Int, Unit>

    /**
     * Lambdas with a RowScope receiver test the flags with mask 17 instead of 3. With 16, the
     * result is 16 and the body may be skipped. With 17, the low force bit makes the result 17, so
     * it runs. With 18, the result is 16 again, so it may be skipped.
     */
    internal val `lambda$-1645312117`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = -1645312117,
        tracked = false,
        block = { _: RowScope, composer: Composer, extraConstant: Int ->
            sourceInformation(composer, "C384@20623L40,384@20618L74,385@20717L28,385@20783L10,385@20747L73:InventoryListView.kt#xzdl7b")
            if (composer.shouldExecute((extraConstant and 17) != 16, extraConstant and 1)) {
                if (isTraceInProgress()) traceEventStart(-1645312117, extraConstant, -1, "com.evvetro.pos.ui.inventory.ComposableSingletons${'$'}InventoryListViewKt.lambda$-1645312117.<anonymous> (InventoryListView.kt:384)")
                // The null description marks the icon as decorative, because the "Reset" text
                // beside it already names the action.
                Icon(painterResource(R.drawable.ic_pos_close), null, modifier = Modifier.size(15.dp))
                // The 4dp gap matches the 15dp icon and labelMedium text used by the compact
                // buttons at 109-111. The larger variants pair a 16dp icon with a 5dp gap, or an
                // 18dp icon with a 6-7dp gap.
                Spacer(modifier = Modifier.width(4.dp))
                // maxLines = 1 keeps the label from wrapping when the button is squeezed. Any
                // overflow is clipped rather than making the row taller.
                Text(text = "Reset", maxLines = 1, style = MaterialTheme.typography.labelMedium)
                if (isTraceInProgress()) traceEventEnd()
            } else {
                composer.skipToGroupEnd()
            }
        },
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$-1719426649`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = -1719426649,
        tracked = false,
        block = { _: RowScope, composer: Composer, extraConstant: Int ->
            sourceInformation(composer, "C134@6085L15:InventoryListView.kt#xzdl7b")
            if (composer.shouldExecute((extraConstant and 17) != 16, extraConstant and 1)) {
                if (isTraceInProgress()) traceEventStart(-1719426649, extraConstant, -1, "com.evvetro.pos.ui.inventory.ComposableSingletons${'$'}InventoryListViewKt.lambda$-1719426649.<anonymous> (InventoryListView.kt:134)")
                Text(text = "Confirm")
                if (isTraceInProgress()) traceEventEnd()
            } else {
                composer.skipToGroupEnd()
            }
        },
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$-1758329746`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = -1758329746,
        tracked = false,
        block = { _: RowScope, composer: Composer, extraConstant: Int ->
            sourceInformation(composer, "C198@9846L17:InventoryListView.kt#xzdl7b")
            if (composer.shouldExecute((extraConstant and 17) != 16, extraConstant and 1)) {
                if (isTraceInProgress()) traceEventStart(-1758329746, extraConstant, -1, "com.evvetro.pos.ui.inventory.ComposableSingletons${'$'}InventoryListViewKt.lambda$-1758329746.<anonymous> (InventoryListView.kt:198)")
                Text(text = "Transfers")
                if (isTraceInProgress()) traceEventEnd()
            } else {
                composer.skipToGroupEnd()
            }
        },
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$-1833612606`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = -1833612606,
        tracked = false,
        block = { _: RowScope, composer: Composer, extraConstant: Int ->
            sourceInformation(composer, "C393@21184L42,393@21179L76,394@21280L28,394@21348L10,394@21310L75:InventoryListView.kt#xzdl7b")
            if (composer.shouldExecute((extraConstant and 17) != 16, extraConstant and 1)) {
                if (isTraceInProgress()) traceEventStart(-1833612606, extraConstant, -1, "com.evvetro.pos.ui.inventory.ComposableSingletons${'$'}InventoryListViewKt.lambda$-1833612606.<anonymous> (InventoryListView.kt:393)")
                Icon(painterResource(R.drawable.ic_pos_refresh), null, modifier = Modifier.size(15.dp))
                Spacer(modifier = Modifier.width(4.dp))
                Text(text = "Refresh", style = MaterialTheme.typography.labelMedium, maxLines = 1)
                if (isTraceInProgress()) traceEventEnd()
            } else {
                composer.skipToGroupEnd()
            }
        },
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * The icon plus spacer takes 18 + 7 = 25dp of the row before the text starts. The shorter
     * "Bulk" label at 143-145 uses a 6dp gap instead, for 24dp.
     */
    internal val `lambda$-837956737`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = -837956737,
        tracked = false,
        block = { _: RowScope, composer: Composer, extraConstant: Int ->
            sourceInformation(composer, "C247@12873L38,247@12868L72,248@12973L28,249@13034L19:InventoryListView.kt#xzdl7b")
            if (composer.shouldExecute((extraConstant and 17) != 16, extraConstant and 1)) {
                if (isTraceInProgress()) traceEventStart(-837956737, extraConstant, -1, "com.evvetro.pos.ui.inventory.ComposableSingletons${'$'}InventoryListViewKt.lambda$-837956737.<anonymous> (InventoryListView.kt:247)")
                Icon(painterResource(R.drawable.ic_pos_csv), null, modifier = Modifier.size(18.dp))
                Spacer(modifier = Modifier.width(7.dp))
                Text(text = "Bulk import")
                if (isTraceInProgress()) traceEventEnd()
            } else {
                composer.skipToGroupEnd()
            }
        },
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$-853253668`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = -853253668,
        tracked = false,
        block = { _: RowScope, composer: Composer, extraConstant: Int ->
            sourceInformation(composer, "C207@10580L38,207@10575L72,208@10680L28,209@10741L12:InventoryListView.kt#xzdl7b")
            if (composer.shouldExecute((extraConstant and 17) != 16, extraConstant and 1)) {
                if (isTraceInProgress()) traceEventStart(-853253668, extraConstant, -1, "com.evvetro.pos.ui.inventory.ComposableSingletons${'$'}InventoryListViewKt.lambda$-853253668.<anonymous> (InventoryListView.kt:207)")
                Icon(painterResource(R.drawable.ic_pos_csv), null, modifier = Modifier.size(18.dp))
                Spacer(modifier = Modifier.width(6.dp))
                Text(text = "Bulk")
                if (isTraceInProgress()) traceEventEnd()
            } else {
                composer.skipToGroupEnd()
            }
        },
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$-81807139`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = -81807139,
        tracked = false,
        block = { _: RowScope, composer: Composer, extraConstant: Int ->
            sourceInformation(composer, "C301@16149L12:InventoryListView.kt#xzdl7b")
            if (composer.shouldExecute((extraConstant and 17) != 16, extraConstant and 1)) {
                if (isTraceInProgress()) traceEventStart(-81807139, extraConstant, -1, "com.evvetro.pos.ui.inventory.ComposableSingletons${'$'}InventoryListViewKt.lambda$-81807139.<anonymous> (InventoryListView.kt:301)")
                Text(text = "Next")
                if (isTraceInProgress()) traceEventEnd()
            } else {
                composer.skipToGroupEnd()
            }
        },
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * The LazyItemScope receiver is unused. This body only places the loading card as a single
     * list item.
     */
    internal val `lambda$-827729428`: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
        key = -827729428,
        tracked = false,
        block = { _: LazyItemScope, composer: Composer, extraConstant: Int ->
            sourceInformation(composer, "C322@17496L22:InventoryListView.kt#xzdl7b")
            if (composer.shouldExecute((extraConstant and 17) != 16, extraConstant and 1)) {
                if (isTraceInProgress()) traceEventStart(-827729428, extraConstant, -1, "com.evvetro.pos.ui.inventory.ComposableSingletons${'$'}InventoryListViewKt.lambda$-827729428.<anonymous> (InventoryListView.kt:322)")
                // The card is called with no arguments, so every loading item this lambda renders
                // looks the same.
                InventoryLoadingCard()
                if (isTraceInProgress()) traceEventEnd()
            } else {
                composer.skipToGroupEnd()
            }
        },
    ) as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * With mask 3, a flags value of 2 gives 2, so the body may be skipped. With 3, the low force
     * bit gives 3, so the body always runs. The low bit is also passed on as the force flag.
     */
    internal val `lambda$-1882209432`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -1882209432,
        tracked = false,
        block = { composer: Composer, extraConstant: Int ->
            sourceInformation(composer, "C273@14007L24:InventoryListView.kt#xzdl7b")
            if (composer.shouldExecute((extraConstant and 3) != 2, extraConstant and 1)) {
                if (isTraceInProgress()) traceEventStart(-1882209432, extraConstant, -1, "com.evvetro.pos.ui.inventory.ComposableSingletons${'$'}InventoryListViewKt.lambda$-1882209432.<anonymous> (InventoryListView.kt:273)")
                Text("Search inventory")
                if (isTraceInProgress()) traceEventEnd()
            } else {
                composer.skipToGroupEnd()
            }
        },
    ) as Function2<Composer, Int, Unit>

    internal val `lambda$-405477082`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -405477082,
        tracked = false,
        block = { composer: Composer, extraConstant: Int ->
            sourceInformation(composer, "C275@14162L41,275@14157L96:InventoryListView.kt#xzdl7b")
            if (composer.shouldExecute((extraConstant and 3) != 2, extraConstant and 1)) {
                if (isTraceInProgress()) traceEventStart(-405477082, extraConstant, -1, "com.evvetro.pos.ui.inventory.ComposableSingletons${'$'}InventoryListViewKt.lambda$-405477082.<anonymous> (InventoryListView.kt:275)")
                // The null description marks this search icon as decorative next to the field's
                // text. The clear and scan icons at 286 and 47 do carry descriptions.
                Icon(painterResource(R.drawable.ic_pos_search), null, modifier = Modifier.size(20.dp))
                if (isTraceInProgress()) traceEventEnd()
            } else {
                composer.skipToGroupEnd()
            }
        },
    ) as Function2<Composer, Int, Unit>

    internal val `lambda$1067492069`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = 1067492069,
        tracked = false,
        block = { _: RowScope, composer: Composer, extraConstant: Int ->
            sourceInformation(composer, "C134@6158L14:InventoryListView.kt#xzdl7b")
            if (composer.shouldExecute((extraConstant and 17) != 16, extraConstant and 1)) {
                if (isTraceInProgress()) traceEventStart(1067492069, extraConstant, -1, "com.evvetro.pos.ui.inventory.ComposableSingletons${'$'}InventoryListViewKt.lambda$1067492069.<anonymous> (InventoryListView.kt:134)")
                Text(text = "Cancel")
                if (isTraceInProgress()) traceEventEnd()
            } else {
                composer.skipToGroupEnd()
            }
        },
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$1175105493`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = 1175105493,
        tracked = false,
        block = { _: RowScope, composer: Composer, extraConstant: Int ->
            sourceInformation(composer, "C418@22821L42,418@22816L76,418@22894L28,418@22924L15:InventoryListView.kt#xzdl7b")
            if (composer.shouldExecute((extraConstant and 17) != 16, extraConstant and 1)) {
                if (isTraceInProgress()) traceEventStart(1175105493, extraConstant, -1, "com.evvetro.pos.ui.inventory.ComposableSingletons${'$'}InventoryListViewKt.lambda$1175105493.<anonymous> (InventoryListView.kt:418)")
                // A 16dp icon with a 5dp spacer gives 21dp before the label. Unlike 109-111, this
                // variant sets no typography style and no maxLines, so the text inherits the
                // caller's style and may wrap.
                Icon(painterResource(R.drawable.ic_pos_refresh), null, modifier = Modifier.size(16.dp))
                Spacer(modifier = Modifier.width(5.dp))
                Text(text = "Refresh")
                if (isTraceInProgress()) traceEventEnd()
            } else {
                composer.skipToGroupEnd()
            }
        },
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$1665031112`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = 1665031112,
        tracked = false,
        block = { _: RowScope, composer: Composer, extraConstant: Int ->
            sourceInformation(composer, "C242@12457L39,242@12452L73,243@12558L28,244@12619L20:InventoryListView.kt#xzdl7b")
            if (composer.shouldExecute((extraConstant and 17) != 16, extraConstant and 1)) {
                if (isTraceInProgress()) traceEventStart(1665031112, extraConstant, -1, "com.evvetro.pos.ui.inventory.ComposableSingletons${'$'}InventoryListViewKt.lambda$1665031112.<anonymous> (InventoryListView.kt:242)")
                Icon(painterResource(R.drawable.ic_pos_scan), null, modifier = Modifier.size(18.dp))
                Spacer(modifier = Modifier.width(7.dp))
                Text(text = "Scan barcode")
                if (isTraceInProgress()) traceEventEnd()
            } else {
                composer.skipToGroupEnd()
            }
        },
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$761924958`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = 761924958,
        tracked = false,
        block = { _: RowScope, composer: Composer, extraConstant: Int ->
            sourceInformation(composer, "C415@22574L40,415@22569L74,415@22645L28,415@22675L13:InventoryListView.kt#xzdl7b")
            if (composer.shouldExecute((extraConstant and 17) != 16, extraConstant and 1)) {
                if (isTraceInProgress()) traceEventStart(761924958, extraConstant, -1, "com.evvetro.pos.ui.inventory.ComposableSingletons${'$'}InventoryListViewKt.lambda$761924958.<anonymous> (InventoryListView.kt:415)")
                Icon(painterResource(R.drawable.ic_pos_close), null, modifier = Modifier.size(16.dp))
                Spacer(modifier = Modifier.width(5.dp))
                Text(text = "Reset")
                if (isTraceInProgress()) traceEventEnd()
            } else {
                composer.skipToGroupEnd()
            }
        },
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$80841864`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 80841864,
        tracked = false,
        block = { composer: Composer, extraConstant: Int ->
            sourceInformation(composer, "C280@14570L40,280@14565L105:InventoryListView.kt#xzdl7b")
            if (composer.shouldExecute((extraConstant and 3) != 2, extraConstant and 1)) {
                if (isTraceInProgress()) traceEventStart(80841864, extraConstant, -1, "com.evvetro.pos.ui.inventory.ComposableSingletons${'$'}InventoryListViewKt.lambda$80841864.<anonymous> (InventoryListView.kt:280)")
                // "Clear search" is read out because this icon button has no visible label of its
                // own.
                Icon(painterResource(R.drawable.ic_pos_close), "Clear search", modifier = Modifier.size(19.dp))
                if (isTraceInProgress()) traceEventEnd()
            } else {
                composer.skipToGroupEnd()
            }
        },
    ) as Function2<Composer, Int, Unit>

    /**
     * The block takes no page state, so "Previous" is always shown as the same text. Enabling or
     * disabling the button is left to the caller.
     */
    internal val `lambda$1959109158`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = 1959109158,
        tracked = false,
        block = { _: RowScope, composer: Composer, extraConstant: Int ->
            sourceInformation(composer, "C299@15941L16:InventoryListView.kt#xzdl7b")
            if (composer.shouldExecute((extraConstant and 17) != 16, extraConstant and 1)) {
                if (isTraceInProgress()) traceEventStart(1959109158, extraConstant, -1, "com.evvetro.pos.ui.inventory.ComposableSingletons${'$'}InventoryListViewKt.lambda$1959109158.<anonymous> (InventoryListView.kt:299)")
                Text(text = "Previous")
                if (isTraceInProgress()) traceEventEnd()
            } else {
                composer.skipToGroupEnd()
            }
        },
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * This button and the "Transfers" button at 94 share one row scope type but are separate
     * lambdas. Changing one does not affect the other's group.
     */
    internal val `lambda$721054195`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = 721054195,
        tracked = false,
        block = { _: RowScope, composer: Composer, extraConstant: Int ->
            sourceInformation(composer, "C202@10135L39,202@10130L73,203@10236L28,204@10297L12:InventoryListView.kt#xzdl7b")
            if (composer.shouldExecute((extraConstant and 17) != 16, extraConstant and 1)) {
                if (isTraceInProgress()) traceEventStart(721054195, extraConstant, -1, "com.evvetro.pos.ui.inventory.ComposableSingletons${'$'}InventoryListViewKt.lambda$721054195.<anonymous> (InventoryListView.kt:202)")
                Icon(painterResource(R.drawable.ic_pos_scan), null, modifier = Modifier.size(18.dp))
                Spacer(modifier = Modifier.width(6.dp))
                Text(text = "Scan")
                if (isTraceInProgress()) traceEventEnd()
            } else {
                composer.skipToGroupEnd()
            }
        },
    ) as Function3<RowScope, Composer, Int, Unit>
}
