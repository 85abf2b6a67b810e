/*
 * Click handler that marks a workout as awaiting deletion by putting it into the shared state.
 */
package com.zenvalio.android

import androidx.compose.runtime.MutableState

internal class DeleteWorkoutAction(
    private val workout: Workout,
    private val deleteWorkoutState: MutableState<Workout?>,
) : () -> Unit {
    override fun invoke() {
        deleteWorkoutState.value = workout
    }
}
