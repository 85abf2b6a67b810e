/*
 * Maps a list index to the content type that contentType gives for the clip there.
 */
package com.zenvalio.android

private class ClipContentTypeLookup(
    private val contentType: ((Clip) -> Any?),
    private val items: List<Clip>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType.invoke(item)
    }
}
