/*
 * Click callback that selects "github" as the account type to unbind.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableState

internal class AggBindGroupGithubUnbindSelect(
    private val unbindTypeState: MutableState<String>,
) : () -> Unit {
    override fun invoke() = setUnbindType(unbindTypeState, "github")
}
