/*
 * Handles a tap on the download button. It records the download through the API on the given
 * coroutine scope, opens the returned link in an external viewer, and then reloads the detail
 * screen's state. The class is a function object that holds the screen's state holders, so reload
 * can update the app, comments and loading flags together. API errors are shown in the snackbar.
 */
package com.ralmevio.community.ui.appstore

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiClient
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.AppCommentOut
import com.ralmevio.community.data.AppOut
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AppDetailDownloadClick(
  private val scope: CoroutineScope,
  private val ctx: Context,
  private val snackbar: SnackbarHostState,
  private val api: ApiService,
  private val app: AppOut,
  private val appId: Int,
  private val appState: MutableState<AppOut?>,
  private val commentsState: MutableState<List<AppCommentOut>>,
  private val loadingState: MutableState<Boolean>
) : () -> Unit {
  override fun invoke() {
    scope.launch {
      when (val r = safeCall { api.recordDownload(app.id) }) {
        is ApiResult.Ok -> {
          val url = ApiClient.absUrl(r.data.url)
          // A blank URL skips opening the link but still reaches reload.
          if (url.isNotBlank()) {
            try {
              // NEW_TASK is needed because ctx may not be an Activity context.
              ctx.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
              )
            } catch (e: Exception) {
              // This catch covers cases such as no app being able to handle the link.
              snackbar.showSnackbar("无法打开下载链接")
            }
          }
          // Reload runs whether or not the link opened.
          reload(snackbar, api, appId, appState, commentsState, loadingState)
        }

        is ApiResult.Err -> snackbar.showSnackbar(r.message)
      }
    }
  }
}
