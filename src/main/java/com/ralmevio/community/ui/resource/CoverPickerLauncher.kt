/*
 * Wraps a launcher into a click action that opens the photo picker for images only; the picked
 * Uri, or null, reaches the launcher's callback.
 */
package com.ralmevio.community.ui.resource

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

internal fun CoverPickerLauncher(coverPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>): () -> Unit =
    { coverPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }
