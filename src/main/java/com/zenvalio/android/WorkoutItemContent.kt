/*
 * Renders one row of a lazy list of workouts: the workout at the given index, shown as date,
 * duration and name in a card with a red delete button. The duration comes from splitting the
 * workout's minutes into hours and minutes. A delete click only stores the workout in
 * deleteWorkoutState, which every row shares. Scope and index change flags are worked out first,
 * and the row is skipped when both are unchanged.
 */
package com.zenvalio.android

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ButtonDefaults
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
import androidx.compose.ui.graphics.Color

private class WorkoutItemContent(
    private val items: List<Workout>,
    private val vm: AppModel,
    private val deleteWorkoutState: MutableState<Workout?>,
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
        // If the caller left no scope flag, the composer compares scope and sets 0b0100 for
        // changed or 0b0010 for same.
        if (changed and 0b0110 == 0) dirty =
            dirty or if (composer.changed(scope)) 0b0100 else 0b0010
        // Index works the same way, with 0b0010_0000 for changed and 0b0001_0000 for same.
        if (changed and 0b0011_0000 == 0) dirty =
            dirty or if (composer.changed(index)) 0b0010_0000 else 0b0001_0000
        // The row is skipped only when the masked bits equal 0b1001_0010, meaning scope and index
        // are both same, bit 0b1000_0000 is set and bit 0 is clear.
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
            // Throws if index is out of range; the delete lambda captures this workout.
            val it = items[index]
            InfoCard {
                // Splits the workout's minutes into parts, e.g. 62 gives h=1, m=2.
                val h = it.minutes / 60
                val m = it.minutes % 60
                // Shows at most two units: 62 gives "1h 2m", 42 gives "42m", 0 gives "0m".
                val hm = if (h > 0) "${h}h ${m}m" else "${m}m"

                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A workout of 62 minutes shows as "<date> · 1h 2m · <name>".
                    Text(
                        "${it.date} · $hm · ${it.name}",
                        modifier = Modifier.weight(1f)
                    )

                    // A click stores this workout in deleteWorkoutState and replaces any workout
                    // stored there before.
                    TextButton(
                        onClick = { deleteWorkoutState.value = it },
                        colors = ButtonDefaults.textButtonColors(contentColor = Color.Red)
                    ) {
                        Text("삭제")
                    }
                }
            }
            // Ends the trace section opened above; a skipped row makes neither call.
            if (isTraceInProgress()) traceEventEnd()
        } else composer.skipToGroupEnd()
    }
}
