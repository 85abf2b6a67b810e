package com.zenvalio.android

// Default content type for list items: none
private object NullItemContentTypeClip : (Any?) -> Any? {
    /**
     * Returning null for every clip puts all clips in one shared content type.
     */
    override fun invoke(item: Any?): Any? = null
}
