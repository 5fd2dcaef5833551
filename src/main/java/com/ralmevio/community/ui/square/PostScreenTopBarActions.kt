/*
 * Top bar send button that builds a PostScreenSubmitClick from the shared form state. The button
 * reads these states during composition, so any edit recomposes it and updates whether it is
 * enabled.
 */
package com.ralmevio.community.ui.square

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.navigation.NavController

private class PostScreenTopBarActions(
    private val uploadedImages: SnapshotStateList<String>,
    private val uploadedVideos: SnapshotStateList<String>,
    private val ui: State<PostUiState>,
    private val title: MutableState<String>,
    private val text: MutableState<String>,
    private val vm: PostViewModel,
    private val channelId: Int,
    private val nav: NavController
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        with(scope) {
                // The button is enabled only when nothing is submitting, the trimmed title has at
                // least 3 characters, and there is non-blank text or at least one image or video.
                // For example, the title "  ab " trims to 2 characters, so the button stays off.
                TextButton(
                    onClick = PostScreenSubmitClick(vm, uploadedImages, uploadedVideos, channelId, title, text, nav),
                    enabled = !ui.value.submitting && title.value.trim().length >= 3 &&
                            (text.value.isNotBlank() || uploadedImages.isNotEmpty() || uploadedVideos.isNotEmpty())
                ) { Text("发送") }
            }
    }
}
