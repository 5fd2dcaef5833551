package com.ralmevio.community.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.ralmevio.community.ui.square.ChannelDetailScreen
import com.ralmevio.community.ui.square.ChannelScreen
import com.ralmevio.community.ui.square.DetailScreen
import com.ralmevio.community.ui.square.NotificationsScreen
import com.ralmevio.community.ui.square.PostScreen
import com.ralmevio.community.ui.square.SearchScreen
import com.ralmevio.community.ui.square.SquareTab
import com.ralmevio.community.ui.square.ToolUploadScreen
import com.ralmevio.community.ui.square.ToolWebScreen

// 广场区的路由内容（RalmevioRootNavContent 调用），参数从当前回退栈条目读取。

/** 路由 square：广场信息流 */
@Composable
fun squareContent(nav: NavHostController) = SquareTab(nav)

/** 路由 channels：频道列表（全部 / 已订阅 / 我创建的） */
@Composable
fun channelsContent(nav: NavHostController) = ChannelScreen(nav)

/** 路由 channel_detail/{id}（IntType） */
@Composable
fun channelDetailContent(nav: NavHostController) =
    ChannelDetailScreen(nav, nav.currentBackStackEntry?.arguments?.getInt("id") ?: 0)

/** 路由 notifications */
@Composable
fun notificationsContent(nav: NavHostController) = NotificationsScreen(nav)

/** 路由 search */
@Composable
fun searchContent(nav: NavHostController) = SearchScreen(nav)

/** 路由 post?channelId={channelId}（IntType，默认 0） */
@Composable
fun postContent(nav: NavHostController) =
    PostScreen(nav, nav.currentBackStackEntry?.arguments?.getInt("channelId") ?: 0)

/** 路由 detail/{id}（StringType） */
@Composable
fun detailContent(nav: NavHostController) =
    DetailScreen(nav, nav.currentBackStackEntry?.arguments?.getString("id")?.toIntOrNull() ?: 0)

/** 路由 tools_manage：上传工具（入口卡片「工具」） */
@Composable
fun toolUploadContent(nav: NavHostController) = ToolUploadScreen(nav)

/** 路由 tool_use/{id}（IntType）：工具网页 */
@Composable
fun toolWebContent(nav: NavHostController) =
    ToolWebScreen(nav, nav.currentBackStackEntry?.arguments?.getInt("id") ?: 0)
