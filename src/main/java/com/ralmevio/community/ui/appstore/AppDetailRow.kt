package com.ralmevio.community.ui.appstore

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.AppCommentOut
import com.ralmevio.community.data.AppOut
import com.ralmevio.community.ui.theme.BrandBlue
import kotlinx.coroutines.CoroutineScope

/**
 * Holds everything onAppAction needs and passes it on unchanged when the button is clicked. The
 * three MutableState fields are the caller's own instances, so any value written to them is seen
 * by the screen that owns them. appInfo is a fixed value, so the label follows it rather than
 * appState.
 */
internal class AppDetailRow(
    private val scope: CoroutineScope,
    private val context: Context,
    private val snackbarState: SnackbarHostState,
    private val api: ApiService,
    private val appInfo: AppOut,
    private val appId: Int,
    private val appState: MutableState<AppOut?>,
    private val commentsState: MutableState<List<AppCommentOut>>,
    private val loadingState: MutableState<Boolean>
) {

    /**
     * invoke has no operator modifier, so callers must write row.invoke() rather than row().
     */
    @Composable
    fun invoke() {
        // The single full-width button sits inside 12dp of padding, so the Start arrangement has
        // no visible effect.
        Row(
            Modifier.fillMaxWidth().padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Button(
                // Runs the download or subscribe action and refreshes the screen state
                onClick = {
                    onAppAction(
                        scope, context, snackbarState, api, appInfo, appId,
                        appState, commentsState, loadingState
                    )
                },
                modifier = Modifier.fillMaxWidth().height(46.dp),
                colors = ButtonDefaults.buttonColors(containerColor = BrandBlue)
            ) {
                // The branches are checked in order, so hasPermission wins even when isSubscribed
                // is also true. For example, hasPermission=false with isSubscribed=true gives the
                // waiting label, and both false gives the subscribe label. Only the first label
                // includes the version.
                val text = when {
                    appInfo.hasPermission -> "下载安装 ${appInfo.version}"
                    appInfo.isSubscribed -> "已订阅，等待管理员开通权限"
                    else -> "订阅应用"
                }
                // The content description is null, so screen readers rely on the Text beside it.
                // The same download icon is shown in all three states.
                Icon(Icons.Outlined.Download, null, Modifier.size(18.dp), tint = Color.White)
                Spacer(Modifier.width(8.dp))
                Text(text, fontWeight = FontWeight.Bold, color = Color.White, fontSize = 15.sp)
            }
        }
    }
}
