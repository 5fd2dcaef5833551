/*
 * Fills a lazy list with one resource's page: a header card showing name, tagline, download count,
 * rating and download controls, an optional horizontal strip of screenshots, the description and
 * feature list, a comment section, and a bottom pair of buttons. The class is itself a
 * (LazyListScope) -> Unit, so an instance can be passed wherever list content is expected. All the
 * state it touches lives in MutableState holders owned by the caller. Screenshot taps write the
 * viewer list and index. Comment actions rewrite the comment list through loadResComments. The
 * view-all action raises the dialog flag.
 */
package com.ralmevio.community.ui.resource

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.StarRate
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.ResourceCommentIn
import com.ralmevio.community.data.ResourceCommentOut
import com.ralmevio.community.data.ResourceOut
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.common.CommentSection
import com.ralmevio.community.ui.common.UiComment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds everything the list content needs as constructor values; the MutableState holders are
 * shared with the caller, so writes made here are seen wherever those states are read.
 */
private class ResourceDetailLazyColumnContent(
    private val res: ResourceOut, private val myId: Int,
    private val nav: NavController, private val viewingIndex: MutableIntState,
    private val viewing: MutableState<List<String>>, private val comments: MutableState<List<ResourceCommentOut>>,
    private val commentText: MutableState<String>, private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState, private val rid: Int, private val cmtDlgOpen: MutableState<Boolean>
) : (LazyListScope) -> Unit {
    /**
     * Adds the sections in a fixed order: header, screenshots, details, comments, actions. The
     * comment data is remapped from comments.value to UiComment on every call, so each call
     * reflects the list as it stands at that moment.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item {
        Column(Modifier.padding(16.dp)) {
            // 顶栏（返回）
            Icon(Icons.Default.ArrowBackIosNew, contentDescription = "返回",
                tint = Muted, modifier = Modifier.size(20.dp).clickable { nav.popBackStack() })
            Spacer(Modifier.height(12.dp))
            // 主卡片
            Card(shape = RoundedCornerShape(18.dp), colors = CardDefaults.cardColors(containerColor = Card),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp), modifier = Modifier.fillMaxWidth()) {
                Column(Modifier.padding(18.dp)) {
                    // 头部
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The title column after this fixed gap takes all remaining width through
                        // weight(1f), so a long name stays inside the card instead of pushing past
                        // it.
                        Spacer(Modifier.width(10.dp))
                        Column(Modifier.weight(1f)) {
                            Text(res.resourceName, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold, color = Id)
                            Spacer(Modifier.height(2.dp))
                            Text(res.tagline, color = Muted, fontSize = 14.sp)
                        }
                    }
                    Spacer(Modifier.height(10.dp))
                    // 互动行
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.CloudDownload, null, tint = Muted, modifier = Modifier.size(16.dp)); Spacer(Modifier.width(4.dp))
                        // Values are string-templated as they are, with no rounding or grouping; a
                        // downloadCount of 1200 renders as 1200次下载, and the rating gets the same
                        // treatment before 分.
                        Text("${res.downloadCount}次下载", fontSize = 12.sp, color = Muted); Spacer(Modifier.width(14.dp))
                        Icon(Icons.Default.StarRate, null, tint = Amber, modifier = Modifier.size(16.dp)); Spacer(Modifier.width(4.dp))
                        Text("${res.rating}分", fontSize = 12.sp, color = Muted)
                    }
                    Spacer(Modifier.height(12.dp))
                    // 下载按钮（客户端）
                    ResourceDownloadClient(res)
                }
            }
        }
        }
        // 图片
        if (res.screenshots.isNotEmpty()) lazyColumn.item {
            // This entry is only reached when the resource has at least one screenshot, so an
            // empty list adds neither the heading nor the strip.
            Column(Modifier.padding(horizontal = 16.dp)) {
                Text("精彩图片", fontWeight = FontWeight.Bold, color = Id)
                Spacer(Modifier.height(8.dp))
                // The strip is 200dp tall while each image is 190dp, so every image fits inside
                // the fixed height; it scrolls sideways with 10dp between images.
                LazyRow(Modifier.height(200.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Iterates by index so a click can record its position: tapping the third
                    // image stores the whole screenshots list in viewing and 2 in viewingIndex.
                    items(res.screenshots.size) { idx ->
                        AsyncImage(res.screenshots[idx], null,
                            modifier = Modifier.width(290.dp).height(190.dp)
                                .clip(RoundedCornerShape(14.dp)).background(Card)
                                .clickable { viewing.value = res.screenshots; viewingIndex.intValue = idx },
                            contentScale = ContentScale.Fit)
                    }
                }
            }
        }
        // 详情 & 特色
        lazyColumn.item {
        Column(Modifier.padding(16.dp)) {
            Text("详情", fontWeight = FontWeight.Bold, color = Id)
            Surface(shape = RoundedCornerShape(14.dp), color = Card, shadowElevation = 2.dp) {
                // The full description is shown with no truncation, and lineHeight 22sp spaces out
                // its lines when it wraps.
                Text(res.description, modifier = Modifier.padding(12.dp), color = Id, lineHeight = 22.sp)
            }
            Text("功能", fontWeight = FontWeight.Bold, color = Id); Spacer(Modifier.height(8.dp))
            // Adds one check-marked row per feature, followed by a 6dp gap; an empty features list
            // leaves only the heading.
            res.features.forEach { name ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Check, null, tint = Accent, modifier = Modifier.size(16.dp)); Spacer(Modifier.width(6.dp))
                    Text(name, color = Id)
                }
                Spacer(Modifier.height(6.dp))
            }
            Spacer(Modifier.height(12.dp))
        }
        }
        // 评论区
        lazyColumn.CommentSection(comments.value.map { UiComment(it.id, it.userId, it.nickname, it.avatar, it.content, createdAt = it.createdAt) },
            false, commentText.value, { commentText.value = it },
            onSend = { scope.launch {
                // Sends commentText.value as it reads when the coroutine runs, and uses rid rather
                // than res to choose the target.
                val v = safeCall { Repo.api.addResourceComment(rid, ResourceCommentIn(commentText.value)) }
                // The input is cleared and the list refetched only on success; on failure the
                // error message is shown and the typed text stays for another try.
                if (v is ApiResult.Ok) { commentText.value = ""; loadResComments(rid, comments, snackbar) }
                else snackbar.showSnackbar((v as ApiResult.Err).message)
            } },
            onDelete = { cid -> scope.launch {
                // A failed or refused delete shows a message; the reload below runs after every
                // delete attempt, whether or not it succeeded.
                val v = safeCall { Repo.api.deleteResourceComment(cid) }
                if (v is ApiResult.Err) snackbar.showSnackbar(v.message)
                else if (v is ApiResult.Ok && !v.data.isSuccessful) snackbar.showSnackbar("删除失败(${v.data.code()})")
                loadResComments(rid, comments, snackbar)
            } },
            currentUserId = myId, title = "全部评论",
            onViewAll = { cmtDlgOpen.value = true })
        // 底部操作栏
        lazyColumn.item {
        Column(Modifier.padding(16.dp)) {
            // Both buttons take weight(1f), so they split the row width equally around the 12dp
            // spacer.
            Row {
                OutlinedButton(onClick = {}, shape = RoundedCornerShape(14.dp),
                    modifier = Modifier.weight(1f).height(48.dp)) {
                    Icon(Icons.Default.Share, null, tint = Muted); Spacer(Modifier.width(6.dp)); Text("分享", color = Muted)
                }
                Spacer(Modifier.width(12.dp))
                Button(onClick = {}, shape = RoundedCornerShape(14.dp),
                    modifier = Modifier.weight(1f).height(48.dp)) { Text("收藏") }
            }
        }
        }
    }
}
