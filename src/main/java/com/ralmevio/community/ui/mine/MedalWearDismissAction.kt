/*
 * Returns a handler that closes the dialog and leaves typed input as it is.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableState

internal fun honorDialogDismiss(
    honorDialog: MutableState<Boolean>,
): () -> Unit = fun() { honorDialog.value = false }
