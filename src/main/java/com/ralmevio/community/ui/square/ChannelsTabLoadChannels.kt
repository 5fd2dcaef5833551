/*
 * Fetches the channel list by suspending on Repo.api.channels.
 */
package com.ralmevio.community.ui.square

import com.ralmevio.community.data.Channel
import com.ralmevio.community.data.Repo

internal suspend fun loadChannels(): List<Channel> = Repo.api.channels()
