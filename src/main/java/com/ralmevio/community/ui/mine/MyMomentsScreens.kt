/*
 * Shows either the signed-in user's own moments or the moments they liked, using one private list
 * screen that switches on a flag. On first composition it fetches the list once through safeCall
 * and keeps it in remembered state. It then renders a loading box, an empty message or a lazy list
 * of cards. Like and delete actions call the API in the screen's coroutine scope. Only on a
 * successful result do they replace the list state with an updated copy, so failures leave the
 * screen unchanged without any message.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.MomentOut
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.common.EmptyBox
import com.ralmevio.community.ui.common.LoadingBox
import com.ralmevio.community.ui.square.MomentCard
import com.ralmevio.community.ui.square.extractId
import com.ralmevio.community.ui.theme.BrandBlue
import kotlinx.coroutines.launch

// ════════════════════════════════════════════════════════════════
// 我的帖子
// ════════════════════════════════════════════════════════════════
@Composable
fun MyMomentsScreen(nav: NavController) {
    // isLiked = false makes the shared screen call myMoments and use the "no posts published"
    // empty text.
    MomentListScreen(nav, "我的帖子", isLiked = false)
}

// ════════════════════════════════════════════════════════════════
// 我的点赞
// ════════════════════════════════════════════════════════════════
@Composable
fun MyLikesScreen(nav: NavController) {
    // isLiked = true makes the shared screen call likedMoments and picks the empty text.
    MomentListScreen(nav, "我的点赞", isLiked = true)
}

/**
 * The title is shown as given, and isLiked drives the endpoint, the empty text and each card's
 * isLiked argument.
 */
@Composable
private fun MomentListScreen(nav: NavController, title: String, isLiked: Boolean) {
    val api: ApiService = Repo.api
    val scope = rememberCoroutineScope()
    var list by remember { mutableStateOf<List<MomentOut>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    // When currentUserJson is null, the chain yields null and the id falls back to 0,
    // which is then handed to every MomentCard.
    val currentUserId = RalmevioApp.store.currentUserJson?.let { extractId(it) } ?: 0

    // Keyed on Unit, this runs once when the screen enters composition, not on recompositions, so
    // the list is not refetched after likes or deletes.
    LaunchedEffect(Unit) {
        loading = true
        val r = if (!isLiked) safeCall { api.myMoments() } else safeCall { api.likedMoments() }
        // Any non-Ok result leaves the list empty, so a failed request shows the empty message
        // rather than an error.
        if (r is ApiResult.Ok) list = r.data
        loading = false
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.SemiBold) },
                navigationIcon = {
                    IconButton(onClick = { nav.popBackStack() }) {
                        Text("‹", color = Color.White, fontSize = 28.sp)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = BrandBlue,
                    titleContentColor = Color.White
                )
            )
        }
    ) { pad ->
        Column(
            Modifier.padding(pad).fillMaxSize().background(Color(0xFFF5F6FA)),
            Arrangement.Top, Alignment.Start
        ) {
            // Loading is checked first, so the empty text never flashes before the fetch finishes.
            if (loading) LoadingBox()
            else if (list.isEmpty()) {
                EmptyBox(if (isLiked) "还没有点赞过帖子" else "还没有发布帖子")
            } else {
                LazyColumn(Modifier.fillMaxSize()) {
                    // Items are keyed by moment id, so ids must be unique; Compose rejects
                    // duplicate keys in a lazy list.
                    items(list, key = { it.id }) { moment ->
                        MomentCard(
                            m = moment,
                            myId = currentUserId,
                            onLike = {
                                scope.launch {
                                    // The like call's result, not a local toggle, decides the new
                                    // state. If the call fails, the card keeps its old values.
                                    val r = safeCall { api.likeMoment(moment.id) }
                                    if (r is ApiResult.Ok) {
                                        // The list is read again after the request returns, so the
                                        // current state is used rather than the list as it was
                                        // when the tap happened.
                                        list = list.map {
                                            if (it.id == moment.id) it.copy(
                                                liked   = r.data.liked,
                                                likeCount = r.data.likeCount
                                            ) else it
                                        }
                                    }
                                }
                            },
                            onDelete = {
                                scope.launch {
                                    val r = safeCall { api.deleteMoment(moment.id) }
                                    // The deleted moment is filtered out by id; for example, a
                                    // list of ids 3, 5, 8 minus 5 becomes 3, 8.
                                    if (r is ApiResult.Ok) list = list.filter { it.id != moment.id }
                                }
                            },
                            onOpenDetail = { nav.navigate("detail/${moment.id}") }
                        )
                    }
                }
            }
        }
    }
}
