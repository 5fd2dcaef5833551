/*
 * Callable that opens the system visual media picker limited to images. The chosen Uri, or null
 * when the user cancels, goes to the launcher's own result callback.
 */
package com.ralmevio.community.ui.mine

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

private class WallpaperPickImage(
	private val picker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
) : () -> Unit {
	override fun invoke() {
		picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
	}
}
