/*
 * Starts account deletion when the confirm action fires, passing deleteAccountWork the shared
 * snackbar, working flag, API, password and confirm state it reads and updates.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class DeleteAccountConfirmAction(
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val working: MutableState<Boolean>,
    private val api: ApiService,
    private val pwd: MutableState<String>,
    private val confirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // launch returns at once, so each call starts a separate job whose lifetime is tied to the
        // given scope.
        scope.launch(block = deleteAccountWork(snackbar, working, api, pwd, confirm))
    }
}
