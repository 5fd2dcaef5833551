/*
 * Runs the resource screen's main button action: it launches a coroutine that either unlocks
 * (buys) resource rid or asks for its download link. A successful purchase shows a message and
 * reloads the resource through reloadResource into rState and loadingState. A successful link
 * request fills the dialog URL and name states before raising the show flag. Every API error is
 * shown as the snackbar message.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.ResourceOut
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implements () -> Unit, so an instance can be passed straight to an onClick parameter. A null res
 * passes a null name to buildResFileName.
 */
internal class PurchaseDownloadAction(
    private val scope: CoroutineScope,
    private val needBuy: Boolean,
    private val snackbar: SnackbarHostState,
    private val res: ResourceOut?,
    private val rid: Int,
    private val rState: MutableState<ResourceOut?>,
    private val loadingState: MutableState<Boolean>,
    private val dlChooseUrlState: MutableState<String>,
    private val dlDialogNameState: MutableState<String>,
    private val showDlChooseState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            if (needBuy) {
                when (val r = safeCall { Repo.api.resUnlock(rid) }) {
                    is ApiResult.Ok -> {
                        // showSnackbar suspends until the message is dismissed or times out, so
                        // the reload starts only after that.
                        snackbar.showSnackbar(r.data.msg.ifBlank { "购买成功" })
                        reloadResource(
                            snackbar = snackbar,
                            rid = rid,
                            rState = rState,
                            loadingState = loadingState
                        )
                    }

                    is ApiResult.Err -> snackbar.showSnackbar(r.message)
                }
            } else {
                when (val r = safeCall { Repo.api.resDownload(rid) }) {
                    is ApiResult.Ok -> {
                        val url = r.data.url
                        if (url.isNotBlank()) {
                            // The URL and file name are set before showDlChooseState turns true,
                            // so the dialog never opens with stale values.
                            dlChooseUrlState.value = ApiClient.absUrl(url)
                            dlDialogNameState.value = buildResFileName(url, res?.name)
                            showDlChooseState.value = true
                        } else snackbar.showSnackbar("该资源暂无下载地址")
                    }

                    is ApiResult.Err -> snackbar.showSnackbar(r.message)
                }
            }
        }
    }
}
