/*
 * Maps a list index to the key that the key function gives for the workout there.
 */
package com.zenvalio.android

private class WorkoutKeyLookup(
    private val key: ((Workout) -> Any),
    private val items: List<Workout>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key.invoke(item)
    }
}
