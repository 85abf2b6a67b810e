/*
 * Maps a list index to the key that the key function gives for the water entry there.
 */
package com.zenvalio.android

private class WaterKeyLookup(
    private val key: ((Water) -> Any),
    private val items: List<Water>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key.invoke(item)
    }
}
