package com.ralmevio.community.ui.appstore

/**
 * Launches the system content picker with a wildcard MIME type.
 */
class ApkPickerAction(private val apkPicker: androidx.activity.compose.ManagedActivityResultLauncher<String, android.net.Uri?>) : () -> Unit {
    override fun invoke() { apkPicker.launch("*/*") }
}
