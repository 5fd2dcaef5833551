/*
 * Opens the level shop page in an external viewer, and shows a snackbar hint if starting it
 * throws.
 */
package com.ralmevio.community.ui.mine

import kotlinx.coroutines.launch

/** 打开商城，失败时提示手动访问。 */
internal class OpenShopAction(
    private val ctx: android.content.Context,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val snackbarHost: androidx.compose.material3.SnackbarHostState
) : () -> Unit {
    override fun invoke() {
        try {
            // The new-task flag allows starting from a context that is not an activity.
            val i = android.content.Intent(
                android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse("https://manfaka.com/shop/level")
            ).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(i)
        } catch (e: Exception) {
            // showSnackbar suspends, so the hint is shown from a coroutine on the given scope.
            scope.launch {
                snackbarHost.showSnackbar("无法打开商城，请手动访问 manfaka.com")
            }
        }
    }
}
