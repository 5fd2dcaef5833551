/*
 * Opens the system photo picker restricted to videos, unless the view model allows none; the
 * launcher returns a single Uri per pick.
 */
package com.ralmevio.community.ui.square

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

internal fun VideoPickerLaunch(vm: PostViewModel, videoPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri>) {
    // No picker when no videos may be attached
    if (vm.maxVideos == 0) return
    videoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly))
}
