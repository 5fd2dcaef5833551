/*
 * Labels the download button with the download count from the AppOut passed in.
 */
package com.ralmevio.community.ui.appstore

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ralmevio.community.data.AppOut

@Composable
fun RowScope.AppDownloadLabel(app: AppOut) {
    Text("下载应用（${app.downloadCount}）")
}
