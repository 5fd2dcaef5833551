/*
 * Input for creating a channel, where only name is required and intro and image default to empty
 * strings.
 */
package com.ralmevio.community.data

data class ChannelCreateIn(val name: String, val intro: String = "", val image: String = "")
