/*
 * Draws the wallet screen's top bar: a back button, a title and a refresh button in one row below
 * the status bar. Refreshing runs in the caller's coroutine scope and writes through the shared
 * loading, wallet and account states, all of which loadWallet receives.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.ralmevio.community.data.AccountInfo
import com.ralmevio.community.data.WalletInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun WalletTopBar(
    navController: NavController,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    loading: MutableState<Boolean>,
    wallet: MutableState<WalletInfo?>,
    account: MutableState<AccountInfo?>,
    primary: Color
) {
    // Status-bar insets are padded first, so the 56dp height is measured below the system bar
    // instead of overlapping it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .windowInsetsPadding(WindowInsets.statusBars)
            .height(56.dp)
            .padding(horizontal = 4.dp, vertical = 0.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Popping the back stack returns to whichever destination opened the wallet.
        IconButton(onClick = { navController.popBackStack() }) {
            Text("←", color = Color(0xFF111827), fontSize = 24.sp, fontWeight = FontWeight.Bold)
        }

        Text(
            text = "我的钱包",
            color = Color(0xFF111827),
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold
        )

        // Weight 1 takes all leftover width, which pushes the refresh button to the far end of the
        // row.
        Spacer(Modifier.weight(1f))

        TextButton(
            onClick = {
                scope.launch {
                    // Loading is raised before the reload so observers see it at once; loadWallet
                    // gets the same state object.
                    loading.value = true
                    loadWallet(wallet, account, loading)
                    // The snackbar appears only after loadWallet returns, and showSnackbar
                    // suspends this coroutine until the message is dismissed.
                    snackbarHostState.showSnackbar("已刷新")
                }
            }
        ) {
            Icon(Icons.Filled.Refresh, contentDescription = null, modifier = Modifier.size(18.dp), tint = primary)
        }
    }
}
