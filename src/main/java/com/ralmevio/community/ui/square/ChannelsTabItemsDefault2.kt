/*
 * Turns a per-Section key function into an index lookup: invoke(i) returns key(items[i]), and an
 * out-of-range index throws.
 */
package com.ralmevio.community.ui.square

private class ChannelsTabItemsDefault2(
    private val key: Function1<Section, Any?>,
    private val items: List<Section>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
