/*
 * Returns null for every item, so all rows share one content type.
 */
package com.ralmevio.community.ui.mine

internal object NullContentType : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
