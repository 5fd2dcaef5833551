/*
 * Asks the server for version info and, when it flags a forced update and isNewer ranks its
 * minimum version above the running build's, stores that info and raises the block flag.
 */
package com.ralmevio.community.ui

import androidx.compose.runtime.MutableState
import com.ralmevio.community.BuildConfig
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.VersionInfo
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.mine.isNewer

/** 强更检测：最低版本高于当前版本且要求强更时拦截 */
internal suspend fun checkForceUpdate(
    forceInfo: MutableState<VersionInfo?>,
    forceBlock: MutableState<Boolean>,
) {
    val cur = BuildConfig.VERSION_NAME
    val r = safeCall { Repo.api.appVersion() }
    // A failed call, or one that doesn't require an update, leaves both states unchanged.
    if (r is ApiResult.Ok) {
        val data = r.data
        if (data.force && isNewer(data.minVersion, cur)) { forceInfo.value = data; forceBlock.value = true }
    }
}
