package com.ralmevio.community.ui.resource

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Text

// Upload button label
private val lambda3: @Composable RowScope.() -> Unit = {
    Text("上传", color = MaterialTheme.colorScheme.primary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
}

// Bottom padding item at the end of the list
private val lambda4: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(30.dp))
}
