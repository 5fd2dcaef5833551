package com.ralmevio.community.ui.mine

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.ralmevio.community.data.UserOut
import com.ralmevio.community.data.VipInfo

/**
 * Renders the membership row of the mine tab as a composable taking its ColumnScope. The isVip flag
 * chooses the title and subtitle, and tapping the row always opens the "level" route, whether or
 * not the user is a member.
 */
internal class MineTabVipMenuContent(
    private val isVip: Boolean,
    private val user: UserOut?,
    private val vipState: MutableState<VipInfo?>,
    private val nav: NavController,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        MenuRow(
            icon = Icons.Filled.WorkspacePremium,
            title = if (isVip) "大会员（已开通）" else "开通大会员",
            subtitle = if (isVip) {
                val v = vipState.value
                // The fresher vipState expiry wins over the user's copy. take(10) keeps the first
                // ten characters, so "2030-01-31T08:00:00" shows as "2030-01-31". If both values
                // are null, the subtitle is just "到期：".
                val exp = v?.vipExpire?.take(10) ?: user?.vipExpire?.take(10) ?: ""
                "到期：$exp"
            } else {
                "解锁全部特权"
            },
            highlight = true,
            onClick = {
                nav.navigate("level")
            },
        )
    }
}
