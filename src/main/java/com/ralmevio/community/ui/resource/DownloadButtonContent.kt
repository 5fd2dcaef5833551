/*
 * Draws the inside of the download button in a Row: a 16 dp icon, a 6 dp gap and a bold 14 sp
 * label. The icon and label both switch on needBuy, between a shopping-cart purchase form and a
 * plain download form.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralmevio.community.data.ResourceOut
import androidx.compose.material3.Text

@Composable
internal fun RowScope.DownloadButtonContent(
    needBuy: Boolean,
    res: ResourceOut
) {
    Icon(
        imageVector = (if (needBuy) Icons.Filled.ShoppingCart else Icons.Filled.Download),
        contentDescription = null,
        modifier = Modifier.size(16.dp)
    )
    Spacer(modifier = Modifier.width(6.dp))
    Text(
        text = (if (needBuy) "支付 ${res.price} 金币下载" else "立即下载"),
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold
    )
}
