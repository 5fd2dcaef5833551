/*
 * Builds the bind confirmation from the current captcha type, token and typed answer, sends it
 * with Repo.api.aggBind and returns the AggBindStartOut.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.AggBindIn
import com.ralmevio.community.data.AggBindStartOut
import com.ralmevio.community.data.Repo

internal class AggBindGroupConfirmCaptchaRequest(
    private val capTypeState: MutableState<String>,
    private val capTokenState: MutableState<String>,
    private val capInputState: MutableState<String>,
) {
    suspend operator fun invoke(): AggBindStartOut {
        // State is read at call time, and only the answer is trimmed, so "  ab12 " is sent as
        // "ab12".
        return Repo.api.aggBind(
            AggBindIn(
                getCapType(capTypeState),
                getCapToken(capTokenState),
                getCapInput(capInputState).trim(),
            ),
        )
    }
}
