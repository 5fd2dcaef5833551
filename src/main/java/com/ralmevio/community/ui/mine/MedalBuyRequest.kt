/*
 * Sends only the medal's code, wrapped in MedalBuyIn, to the shared API and returns its
 * MedalBuyOut as is.
 */
package com.ralmevio.community.ui.mine

import com.ralmevio.community.data.MedalBuyIn
import com.ralmevio.community.data.MedalBuyOut
import com.ralmevio.community.data.Repo
import com.ralmevio.community.ui.common.MedalArt

internal suspend fun requestMedalBuy(
    art: MedalArt
): MedalBuyOut {
    return Repo.api.medalBuy(
        MedalBuyIn(art.code)
    )
}
