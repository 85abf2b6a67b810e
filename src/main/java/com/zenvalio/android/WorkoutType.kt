package com.zenvalio.android

/** One entry of assets/workout_types.json; Workout.activity holds its id. */
data class WorkoutType(val id: String, val name: String)
