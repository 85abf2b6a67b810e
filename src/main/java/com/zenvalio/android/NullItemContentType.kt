package com.zenvalio.android

// Default content type for list items: none
private object NullItemContentType : (Any?) -> Any? {
    /**
     * Returning null for every item puts all items in one shared content type.
     */
    override fun invoke(item: Any?): Any? = null
}
