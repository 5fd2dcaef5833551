/*
 * Submit handler that reads the current title and body state and passes them to vm.submit with
 * both media lists and the channel id.
 */
package com.ralmevio.community.ui.square

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.navigation.NavController

internal class PostScreenSubmitClick(
    private val vm: PostViewModel,
    private val uploadedImages: SnapshotStateList<String>,
    private val uploadedVideos: SnapshotStateList<String>,
    private val channelId: Int,
    private val title: MutableState<String>,
    private val text: MutableState<String>,
    private val nav: NavController
) : () -> Unit {
    override fun invoke() {
        // Only the title is trimmed, and the body is sent as typed. The last argument is
        // PostScreenSubmitDone, which pops the back stack when invoked.
        vm.submit(
            title.value.trim(),
            text.value,
            uploadedImages,
            uploadedVideos,
            channelId,
            PostScreenSubmitDone(nav)
        )
    }
}
