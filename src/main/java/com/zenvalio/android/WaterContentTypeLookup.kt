/*
 * Maps a list index to the content type that contentType gives for the water entry there.
 */
package com.zenvalio.android

private class WaterContentTypeLookup(
    private val contentType: ((Water) -> Any?),
    private val items: List<Water>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType.invoke(item)
    }
}
