/*
 * Moves focus to the field bound to focusReq; the function is marked suspend but only calls the
 * non-suspending requestFocus.
 */
package com.ralmevio.community.ui.square

import androidx.compose.ui.focus.FocusRequester

suspend fun squareTabFocusRequest(focusReq: FocusRequester) {
    focusReq.requestFocus()
}
