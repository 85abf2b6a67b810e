package com.zenvalio.android

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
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
import java.util.Date

private class WorkoutItemContent(
    private val items: List<Workout>,
    private val vm: AppModel,
    private val deleteWorkoutState: MutableState<Workout?>,
) : LazyItemScope.(Int, Composer, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        // Track which of scope and index changed, then skip when nothing did
        var dirty = changed
        // A caller-set bit pair is kept; composer.changed is asked only when both bits are zero.
        if (changed and 0b0110 == 0) dirty =
            dirty or if (composer.changed(scope)) 0b0100 else 0b0010
        // Same rule for index, using bits 4 and 5.
        if (changed and 0b0011_0000 == 0) dirty =
            dirty or if (composer.changed(index)) 0b0010_0000 else 0b0001_0000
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
            val it = items[index]
            InfoCard {
                // Splits seconds into parts, e.g. 3725 gives h=1, m=2, s=5.
                val h = it.durationSeconds / 3600
                val m = (it.durationSeconds % 3600) / 60
                val s = it.durationSeconds % 60
                // Shows at most two units: 3725 gives "1h 2m" (seconds dropped), 125 gives "2m
                // 5s", 42 gives "42s", 0 gives "0s".
                val hms = if (h > 0) "${h}h ${m}m" else if (m > 0) "${m}m ${s}s" else "${s}s"

                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Date reads startedAt as milliseconds since the epoch.
                    Text(
                        "${sdf.format(Date(it.startedAt))} · $hms · ${it.routineTitle}",
                        modifier = Modifier.weight(1f)
                    )

                    TextButton(
                        onClick = {
                            vm.goWorkout()
                            vm.workoutStartedAt = it.startedAt
                            vm.workoutEdit = it
                        },
                        colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.primary)
                    ) {
                        Text("수정")
                    }

                    TextButton(
                        onClick = { deleteWorkoutState.value = it },
                        colors = ButtonDefaults.textButtonColors(contentColor = Color.Red)
                    ) {
                        Text("삭제")
                    }
                }
            }
            if (isTraceInProgress()) traceEventEnd()
        } else composer.skipToGroupEnd()
    }
}
