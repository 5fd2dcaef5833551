/*
 * Function object returning a Section's name; two Sections with the same name give equal values.
 */
package com.ralmevio.community.ui.square

// Item key for each section in the list: its name
private object ChannelsTabSectionName : Function1<Section, String> {
    override fun invoke(it: Section): String = it.name
}
