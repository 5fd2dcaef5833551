/*
 * Shared singleton that ignores its argument and always returns null.
 */
package com.ralmevio.community.ui.common

/** contentType 缺省：一律给 null（等价 `{ null }`）。 */
private object FrameShopNoItemKey : (Any?) -> Any? {
    override fun invoke(@Suppress("UNUSED_PARAMETER") i: Any?): Any? = null
}
