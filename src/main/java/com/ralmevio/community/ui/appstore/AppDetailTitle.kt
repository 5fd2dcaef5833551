/*
 * Shows the app name in bold as the screen title, with a fixed fallback while the app state is
 * still null.
 */
package com.ralmevio.community.ui.appstore

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import com.ralmevio.community.data.AppOut

@Composable
fun AppDetailTitle(app: MutableState<AppOut?>) {
    val title = app.value?.name ?: "应用详情"
    Text(title, fontWeight = FontWeight.Bold)
}
