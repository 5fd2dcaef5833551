/*
 * Builds the item list of an app detail screen as a function that is applied to a LazyListScope.
 * It emits a header, optional screenshots and description, a comment card, a comments header, then
 * either an empty placeholder or one row per comment, and a closing spacer. The caller's state
 * holders are passed on to the comment card and the comments header, so all of them share the same
 * state.
 */
package com.ralmevio.community.ui.appstore

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.AppCommentOut
import com.ralmevio.community.data.AppOut

import kotlinx.coroutines.CoroutineScope

internal class AppDetailLazyColumnContent(
    private val app: AppOut,
    private val ratingState: MutableIntState,
    private val commentTextState: MutableState<String>,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val api: ApiService,
    private val appId: Int,
    private val appState: MutableState<AppOut?>,
    private val commentsState: MutableState<List<AppCommentOut>>,
    private val loadingState: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope): Unit = with(listScope) {
        item {
            AppHeaderItem(app)
        }
        // A section is left out entirely when it is empty, and a description of only whitespace
        // counts as blank.
        if (app.screenshots.isNotEmpty()) {
            item {
                AppScreenshotsItem(app)
            }
        }
        if (app.description.isNotBlank()) {
            item {
                AppDescriptionItem(app)
            }
        }
        item {
            CommentCardItem(ratingState = ratingState, commentTextState = commentTextState, scope = scope, snackbar = snackbar, api = api, appInfo = app, appId = appId, appState = appState, comments = commentsState, loading = loadingState)
        }
        item {
            AppCommentsHeader(commentsState = commentsState)
        }
        // The list is read from commentsState.value each time invoke runs.
        if (commentsState.value.isEmpty()) {
            item {
                AppCommentsEmptyItem()
            }
        } else {
            // Rows are keyed by comment.id so they keep their identity when the list changes, and
            // duplicate ids make the lazy list throw.
            itemsIndexed(
                items = commentsState.value,
                key = { _, comment -> comment.id },
            ) { _, comment ->
                AppCommentItem(comment)
            }
        }
        item {
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}
