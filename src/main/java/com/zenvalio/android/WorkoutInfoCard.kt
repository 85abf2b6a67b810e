package com.zenvalio.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight

// Card body for one logged workout: name, activity, totals, note and a delete button.
@Composable
internal fun ColumnScope.WorkoutInfoCard(
    workout: Workout,
    vm: AppModel,
    deleteWorkoutState: MutableState<Workout?>,
    deleteLabel: @Composable RowScope.() -> Unit,
) {
    Text(text = workout.name, fontWeight = FontWeight.Bold)
    // A blank activity hides the line instead of showing an empty one.
    if (workout.activity.isNotBlank()) {
        // Show the workout type's display name, falling back to the raw activity id.
        Text(text = vm.workoutTypes.find { it.id == workout.activity }?.name ?: workout.activity)
    }
    // Totals show minutes, sets, reps and kg in that order, joined by middle dots.
    Text(text = "${workout.minutes} \u5206\u9418 \u00b7 ${workout.sets} \u7d44 \u00d7 ${workout.reps} \u6b21 \u00b7 ${workout.kg} kg")
    if (workout.note.isNotBlank()) {
        Text(text = workout.note)
    }
    // Keyed on the workout only, so the action object is reused across recompositions until the
    // workout changes.
    TextButton(onClick = remember(workout) {
        DeleteWorkoutAction(
            workout,
            deleteWorkoutState,
        )
    }, content = deleteLabel)
}
