package com.ralmevio.community.ui

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/** tab 图标 */
@Composable internal fun TabIcon(tab: TabItem) =
    Icon(tab.icon, tab.label)
