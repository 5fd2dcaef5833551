/*
 * Sets the button caption from the APK URL state: one text while it is blank, another once a URL
 * is set.
 */
package com.ralmevio.community.ui.appstore

import androidx.compose.material3.Text

class ApkButtonLabel(private val apkUrl: androidx.compose.runtime.MutableState<String>) {
    @androidx.compose.runtime.Composable
    fun androidx.compose.foundation.layout.RowScope.invoke() {
        Text(if (apkUrl.value.isBlank()) "选择安装包" else "重新选择")
    }
}
