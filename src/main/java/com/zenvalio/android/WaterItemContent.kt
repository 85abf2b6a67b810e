/*
 * Renders one row of a lazy list of water entries: the entry at the given index, shown as time and
 * amount in a card with a delete button. A delete click only stores that entry in
 * deleteWaterState, which every row shares. Scope and index change flags use the same bit scheme
 * as the clip and workout rows, and the row is skipped when both are reported unchanged.
 */
package com.zenvalio.android

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

private class WaterItemContent(
    private val items: List<Water>,
    private val deleteWaterState: MutableState<Water?>,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        // Track which of scope and index changed, then skip when nothing did
        var dirty = changed
        if (changed and 0b0110 == 0) dirty =
            dirty or if (composer.changed(scope)) 0b0100 else 0b0010
        if (changed and 0b0011_0000 == 0) dirty =
            dirty or if (composer.changed(index)) 0b0010_0000 else 0b0001_0000
        // The body runs if scope or index is flagged changed, if bit 0b1000_0000 is clear or if
        // bit 0 is set.
        if (composer.shouldExecute(
                dirty and 0b1001_0011 != 0b1001_0010,
                dirty and 0b0001
            )
        ) {
            if (isTraceInProgress()) traceEventStart(
                802480018,
                dirty,
                -1,
                "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
            )
            // Throws if index is out of range for items; the delete lambda captures this entry.
            val it = items[index]
            InfoCard {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("${it.time} · ${it.ml} ml", modifier = Modifier.weight(1f))

                    TextButton(
                        onClick = { deleteWaterState.value = it }
                    ) {
                        Text("삭제")
                    }
                }
            }
            // Ends the trace section opened above.
            if (isTraceInProgress()) traceEventEnd()
        } else composer.skipToGroupEnd()
    }
}
