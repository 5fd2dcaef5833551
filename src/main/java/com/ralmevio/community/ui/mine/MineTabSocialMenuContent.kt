/*
 * Renders the social section of the mine tab. Calling it with a ColumnScope emits five MenuRow
 * calls, each with a null subtitle and a Divider between each pair. Each click navigates the held
 * NavController to a fixed route. Both follow rows use the "follow_list/" prefix and differ only
 * in the last segment, "following" or "followers".
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Article
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.People
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

internal class MineTabSocialMenuContent(
    private val nav: NavController,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // The following row comes first, and the followers row comes after the Divider.
        MenuRow(
            icon = Icons.Filled.People,
            title = "我的关注",
            subtitle = null,
            onClick = { nav.navigate("follow_list/following") },
        )
        Divider()
        MenuRow(
            icon = Icons.Filled.Group,
            title = "我的粉丝",
            subtitle = null,
            onClick = { nav.navigate("follow_list/followers") },
        )
        Divider()
        MenuRow(
            icon = Icons.Filled.Article,
            title = "我的帖子",
            subtitle = null,
            onClick = { nav.navigate("my_moments") },
        )
        Divider()
        MenuRow(
            icon = Icons.Filled.Favorite,
            title = "我的点赞",
            subtitle = null,
            onClick = { nav.navigate("my_likes") },
        )
        Divider()
        // The uploads row opens "app_mine", the same route that MineTabUploadsNavAction opens.
        MenuRow(
            icon = Icons.Filled.Apps,
            title = "我的上传",
            subtitle = null,
            onClick = { nav.navigate("app_mine") },
        )
    }
}
