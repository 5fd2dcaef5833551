/*
 * Turns a no-argument click callback into one call of aggBindGroupStartCaptcha with capType fixed
 * to "github". It passes along the coroutine scope, the snackbar host and the seven captcha state
 * holders unchanged. Because the holders are shared, not copied, anything aggBindGroupStartCaptcha
 * writes into them shows up directly in the caller's state.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class AggBindGroupGithubCaptchaClick(
    private val scope: CoroutineScope,
    private val capTypeState: MutableState<String>,
    private val capInputState: MutableState<String>,
    private val capTokenState: MutableState<String>,
    private val capImgState: MutableState<String>,
    private val capQState: MutableState<String>,
    private val capLoadingState: MutableState<Boolean>,
    private val capShowState: MutableState<Boolean>,
    private val snackbarHost: SnackbarHostState,
) : () -> Unit {
    /**
     * Reads no state of its own, and each click makes exactly one delegated call.
     */
    override fun invoke() {
        aggBindGroupStartCaptcha(
            scope = scope,
            capTypeState = capTypeState,
            capInputState = capInputState,
            capTokenState = capTokenState,
            capImgState = capImgState,
            capQState = capQState,
            capLoadingState = capLoadingState,
            capShowState = capShowState,
            snackbarHost = snackbarHost,
            capType = "github",
        )
    }
}
