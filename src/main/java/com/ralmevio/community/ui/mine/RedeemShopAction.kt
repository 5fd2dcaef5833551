/*
 * Opens an external purchase page in a browser when invoked, and reports failure through a
 * snackbar instead of crashing.
 */
package com.ralmevio.community.ui.mine

import android.content.Intent
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class RedeemShopAction(
  private val nav: NavController,
  private val scope: CoroutineScope,
  private val snackbar: SnackbarHostState,
) : () -> Unit {
  override fun invoke() {
    try {
      val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://manfaka.com/shop/level"))
      nav.context.startActivity(intent)
    } catch (e: Exception) {
      // showSnackbar suspends, so it runs in a launched coroutine, because invoke is not a suspend
      // function.
      scope.launch { snackbar.showSnackbar("无法打开购买页面，请手动访问 manfaka.com") }
    }
  }
}
