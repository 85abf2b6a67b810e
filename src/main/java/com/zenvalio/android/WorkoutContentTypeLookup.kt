/*
 * Maps a list index to the content type that contentType gives for the workout there.
 */
package com.zenvalio.android

private class WorkoutContentTypeLookup(
    private val contentType: ((Workout) -> Any?),
    private val items: List<Workout>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType.invoke(item)
    }
}
