/*
 * Wraps a suspend call that loads one peer's social profile by its fixed id.
 */
package com.ralmevio.community.ui.social

import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.SocialUserOut

class SocialUserFetch(private val peerId: Int) {
    suspend operator fun invoke(): SocialUserOut = Repo.api.socialUser(peerId)
}
