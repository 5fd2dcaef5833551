/*
 * Top-bar actions slot for the wallet screen: a single refresh IconButton whose click runs
 * RefreshAction and whose content is RefreshIconContent.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.WalletInfo
import kotlinx.coroutines.CoroutineScope

internal class TopBarActions(
    private val refreshing: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val info: MutableState<WalletInfo?>,
    private val loading: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) { IconButton(onClick = RefreshAction(refreshing, scope, snackbar, info, loading), content = RefreshIconContent(refreshing)) }
}
