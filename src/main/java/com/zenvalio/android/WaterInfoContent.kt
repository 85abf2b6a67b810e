/*
 * Draws one water entry as a row with its time, its amount and a delete button. The entry is fixed
 * when the object is built rather than read from a list index. A click on delete goes through a
 * DeleteWaterAction, which stores the entry in deleteWaterState. Only the caller's changed bits
 * decide skipping, since scope is never read.
 */
package com.zenvalio.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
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

private class WaterInfoContent(
    private val water: Water,
    private val deleteWaterState: MutableState<Water?>,
) {
    /**
     * The body is skipped only when changed has bit 0b0001_0000 set and bit 0 clear. For example,
     * 0b0001_0000 skips and 0b0001_0001 runs.
     */
    @Composable
    fun invoke(scope: ColumnScope, composer: Composer, changed: Int) {
        // Skip recomposition when the inputs are unchanged
        if (composer.shouldExecute(changed and 0b0001_0001 != 0b0001_0000, changed and 0b0001)) {
            if (isTraceInProgress()) traceEventStart(
                -1451729295,
                changed,
                -1,
                "com.zenvalio.android.MangApp.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:139)"
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                // For an entry with ml 250, the text ends in "· 250 ml".
                Text("${water.time} · ${water.ml} ml", modifier = Modifier.weight(1f))

                TextButton(
                    onClick = DeleteWaterAction(water, deleteWaterState)
                ) {
                    Text("삭제")
                }
            }
            if (isTraceInProgress()) traceEventEnd()
        } else {
            // Leaves the previously drawn row in place.
            composer.skipToGroupEnd()
        }
    }
}
