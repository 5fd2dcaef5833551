package com.ralmevio.community.ui.resource

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralmevio.community.ui.common.ListDS
import com.ralmevio.community.ui.common.ListSkeleton

// Back navigation icon
private val lambda1: @Composable () -> Unit = {
    Icon(Icons.Filled.ArrowBackIosNew, "返回", Modifier.size(19.dp), tint = ListDS.textMain)
}

// Loading placeholder inside the list container
private val lambda2: @Composable ColumnScope.() -> Unit = {
    ListSkeleton(5, 90)
}
