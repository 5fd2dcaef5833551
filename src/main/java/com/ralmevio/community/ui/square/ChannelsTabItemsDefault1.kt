/*
 * Function object that returns null for every item, whatever its type.
 */
package com.ralmevio.community.ui.square

private object ChannelsTabItemsDefault1 : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
