/*
 * Renders a card for writing a review with a one-to-five star rating and a text comment, used as
 * an item inside a lazy list. The rating and text live in state holders owned by the caller, so
 * this composable only reads and writes them. The submit button checks the input and either builds
 * and runs a SubmitCommentAction with the network, app and list state plus a reload callback, or
 * shows a snackbar prompt.
 */
package com.ralmevio.community.ui.appstore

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
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.AppCommentOut
import com.ralmevio.community.data.AppOut
import com.ralmevio.community.ui.theme.BrandBlue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The LazyItemScope receiver means this can only be called from inside a lazy list item block.
 */
@Composable
fun LazyItemScope.CommentCardItem(
    ratingState: MutableIntState,
    commentTextState: MutableState<String>,
    scope: CoroutineScope,
    snackbar: SnackbarHostState,
    api: ApiService,
    appInfo: AppOut,
    appId: Int,
    appState: MutableState<AppOut?>,
    comments: MutableState<List<AppCommentOut>>,
    loading: MutableState<Boolean>
) {
    // Delegating to the caller's holders means each assignment writes straight into ratingState
    // and commentTextState, so the caller sees the new values and recomposes.
    var rating by ratingState
    var commentText by commentTextState

    Spacer(Modifier.height(10.dp))
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Column(Modifier.padding(14.dp)) {
            Text("发表评价", fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(6.dp))

            // 星级选择
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // With rating 3, stars 1 to 3 are tinted amber and stars 4 and 5 grey; tapping
                // star 2 sets rating to 2. A rating of 0 leaves every star grey.
                for (starValue in 1..5) {
                    val isFilled = starValue <= rating
                    Icon(
                        imageVector = Icons.Filled.Star,
                        contentDescription = null,
                        modifier = Modifier
                            .size(24.dp)
                            .clickable { rating = starValue },
                        tint = if (isFilled) Color(0xFFFFC107) else Color(0xFFDDDDDD)
                    )
                }
            }

            Spacer(Modifier.height(6.dp))

            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = commentText,
                    onValueChange = { commentText = it },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("写下你的评论...") },
                    maxLines = 3
                )
                Spacer(Modifier.width(8.dp))
                Button(
                    onClick = {
                        if (commentText.isNotBlank() && rating in 1..5) {
                            // 发送到服务器，成功后清空并刷新详情与评论
                            SubmitCommentAction(
                                scope, commentTextState, snackbar, api, appInfo, ratingState,
                                appId, appState, comments, loading, ::reload,
                            ).invoke()
                        } else {
                            // showSnackbar is a suspend function, so it has to be launched in the
                            // scope rather than called directly from the click handler.
                            scope.launch { snackbar.showSnackbar("请输入评论并选择评分") }
                        }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = BrandBlue)
                ) { Text("提交", color = Color.White) }
            }
        }
    }
}
