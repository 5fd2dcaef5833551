/*
 * Wraps a launcher into a click action that opens the photo picker for images only; the selections
 * arrive as a list in the launcher's registered callback.
 */
package com.ralmevio.community.ui.resource

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

internal fun ShotPickerLauncher(shotPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>): () -> Unit =
    { shotPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }
