/*
 * Holds a section name together with its list of Channels.
 */
package com.ralmevio.community.ui.square

import com.ralmevio.community.data.Channel

internal data class Section(val name: String, val subList: List<Channel>)
