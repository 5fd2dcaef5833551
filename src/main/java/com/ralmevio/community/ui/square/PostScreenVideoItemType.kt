package com.ralmevio.community.ui.square

// Every item shares the same (null) content type.
private class PostScreenVideoItemType(private val items: List<String>) : (Int) -> Any? {
    /**
     * Indexing still throws for an out-of-range index before returning null.
     */
    override fun invoke(i: Int): Any? {
        items[i]
        return null
    }
}
