/*
 * Maps a list index to the key that the key function gives for the clip there.
 */
package com.zenvalio.android

private class ClipKeyLookup(
    private val key: ((Clip) -> Any),
    private val items: List<Clip>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key.invoke(item)
    }
}
