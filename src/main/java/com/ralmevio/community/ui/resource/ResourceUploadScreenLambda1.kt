/*
 * Renders the upload screen's bold title text, which reads "upload resource".
 */
package com.ralmevio.community.ui.resource

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.material3.Text

private val lambda1: @Composable () -> Unit = {
    Text("上传资源", fontWeight = FontWeight.Bold)
}
