/*
 * Index form of a per-Section contentType function: invoke(i) returns contentType(items[i]), and
 * an out-of-range index throws.
 */
package com.ralmevio.community.ui.square

private class ChannelsTabItemsDefault3(
    private val contentType: Function1<Section, Any?>,
    private val items: List<Section>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
