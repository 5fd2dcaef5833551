/*
 * Supplies the bold 14sp "submit for review" label for a slot whose content runs in RowScope.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Text

/**
 * The RowScope receiver limits its use to slots that expect row content.
 */
private val lambda3: @Composable RowScope.() -> Unit = {
    Text("提交审核", fontSize = 14.sp, fontWeight = FontWeight.Bold)
}
