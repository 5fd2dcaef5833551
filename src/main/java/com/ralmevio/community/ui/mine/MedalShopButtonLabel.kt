/*
 * Picks the medal shop button's label from two flags and renders it as 14sp semibold text.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.MedalShopButtonLabel(
    has: Boolean,
    enough: Boolean
) {
    Text(
        text = if (has) {
            "已拥有"
        } else if (!enough) {
            "金币不足"
        } else {
            "确认兑换"
        },
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold
    )
}
