/*
 * Content-type selector that returns null for every item, null included.
 */
package com.ralmevio.community.ui.mine

// Default content type for list items: every item has none.
internal object NullItemType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
