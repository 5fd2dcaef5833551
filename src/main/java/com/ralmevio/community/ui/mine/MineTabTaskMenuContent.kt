/*
 * Renders the level-centre row from the current task list, falling back to the user profile and
 * then to defaults. Tapping the row opens "level".
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MilitaryTech
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.ralmevio.community.data.TaskListOut
import com.ralmevio.community.data.UserOut

internal class MineTabTaskMenuContent(
    private val user: UserOut?,
    private val taskState: MutableState<TaskListOut?>,
    private val nav: NavController,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // Reading taskState.value during composition makes this row recompose when a new value is
        // set.
        val t = taskState.value
        // The task list wins over the user. With no task list and a user at level 3, the row shows
        // Lv.3; with neither, it shows Lv.1.
        val lv = t?.level ?: user?.level ?: 1
        val exp = t?.exp ?: user?.exp ?: 0
        // Unlike the level and exp, the effect has no fallback to the user.
        val effect = t?.levelEffect
        // Null and any value other than the three listed show the ordinary label.
        val effectName = when (effect) {
            "blue" -> "蓝色"
            "gold" -> "金色"
            "aurora" -> "极光"
            else -> "普通"
        }
        MenuRow(
            icon = Icons.Filled.MilitaryTech,
            title = "等级中心 · Lv.$lv",
            subtitle = "经验 $exp · ${effectName}特效 · ${if (t?.signedToday == true) "今日已签到" else "点击签到领经验"}",
            onClick = { nav.navigate("level") },
        )
    }
}
