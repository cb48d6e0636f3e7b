/*
 * Wraps content in a pull-to-refresh gesture built on nested scrolling. A NestedScrollConnection
 * turns downward drags at the top into a pull distance in pullPx, scaled by 0.82 and capped at
 * maxPullPx, while upward drags shrink that pull first. When the drag ends in a fling, the pull
 * resets and onRefresh fires if it reached triggerPx. pullPx moves the content and fills the
 * circular indicator, and the caller owns refreshing.
 */
package com.evvetro.pos.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import kotlin.math.min

@Composable
fun PullToRefreshContainer(
    refreshing: Boolean,
    atTop: () -> Boolean,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    val density = LocalDensity.current
    val triggerPx = with(density) { 72.dp.toPx() }
    val maxPullPx = with(density) { 104.dp.toPx() }
    val indicatorMaxOffsetPx = with(density) { 40.dp.toPx() }
    // Wrapping these in updated state lets the remembered connection, rebuilt only when its keys
    // change, still call the newest lambdas.
    val currentAtTop by rememberUpdatedState(atTop)
    val currentOnRefresh by rememberUpdatedState(onRefresh)
    var pullPx by remember { mutableFloatStateOf(0f) }
    // Keyed on refreshing because the callbacks read that parameter directly and need a fresh
    // object to see a new value.
    val connection = remember(refreshing, triggerPx, maxPullPx) {
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                if (refreshing) return Offset.Zero
                if (available.y > 0 && currentAtTop()) {
                    val previous = pullPx
                    pullPx = min(maxPullPx, pullPx + available.y * 0.82f)
                    // Dividing by 0.82 turns the pull gain back into raw scroll units: with pullPx
                    // 100, cap 104 and available 10, the gain is 4 and about 4.9 is consumed,
                    // leaving the rest for the content.
                    return Offset(0f, ((pullPx - previous) / 0.82f).coerceAtMost(available.y))
                }
                // While a pull is showing, an upward drag retracts it before the content scrolls.
                if (available.y < 0 && pullPx > 0f) {
                    val previous = pullPx
                    pullPx = (pullPx + available.y * 0.82f).coerceAtLeast(0f)
                    return Offset(0f, ((pullPx - previous) / 0.82f).coerceAtLeast(available.y))
                }
                return Offset.Zero
            }

            override fun onPostScroll(
                consumed: Offset,
                available: Offset,
                source: NestedScrollSource
            ): Offset {
                // Picks up downward scroll the content left unused, such as overscroll at the top.
                if (!refreshing && available.y > 0f && currentAtTop()) {
                    val previous = pullPx
                    pullPx = min(maxPullPx, pullPx + available.y * 0.82f)
                    return Offset(0f, ((pullPx - previous) / 0.82f).coerceAtMost(available.y))
                }
                return Offset.Zero
            }

            override suspend fun onPreFling(available: Velocity): Velocity {
                if (pullPx > 0f) {
                    // Releasing at a pull past triggerPx refreshes, while a shorter pull only
                    // snaps back to zero.
                    val shouldRefresh = pullPx >= triggerPx && !refreshing
                    pullPx = 0f
                    if (shouldRefresh) currentOnRefresh()
                }
                // Returning zero passes the whole fling velocity on to the content.
                return Velocity.Zero
            }
        }
    }

    LaunchedEffect(refreshing) {
        // Clears any leftover pull once refreshing starts, so the offset and indicator show the
        // refreshing state.
        if (refreshing) pullPx = 0f
    }

    // The content moves 0.48 times the pull, capped at 40dp, so a full 104dp pull stops at the cap
    // instead of about 50dp.
    val indicatorOffset = if (refreshing) 0f else min(indicatorMaxOffsetPx, pullPx * 0.48f)
    Box(
        modifier = modifier
            .fillMaxSize()
            .nestedScroll(connection)
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer { translationY = indicatorOffset }
        ) {
            content()
        }
        // The 3px threshold keeps a tiny pull from flashing the indicator.
        if (refreshing || pullPx > 3f) {
            Surface(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 8.dp)
                    .size(42.dp),
                shape = CircleShape,
                color = MaterialTheme.colorScheme.surface,
                tonalElevation = 3.dp,
                shadowElevation = 3.dp
            ) {
                Box(contentAlignment = Alignment.Center) {
                    // Refreshing shows a fixed 0.72 arc, otherwise the arc is the pull's fraction
                    // of triggerPx with a 0.05 floor.
                    CircularProgressIndicator(
                        progress = {
                            if (refreshing) 0.72f else (pullPx / triggerPx).coerceIn(0.05f, 1f)
                        },
                        modifier = Modifier.size(23.dp),
                        strokeWidth = 2.5.dp
                    )
                }
            }
        }
    }
}
