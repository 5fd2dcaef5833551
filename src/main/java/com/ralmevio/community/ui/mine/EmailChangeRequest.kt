/*
 * Sends a change-email request built from the current new-address and code states and returns the
 * server's OkMsg.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.runtime.MutableState
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.ChangeEmailIn
import com.ralmevio.community.data.OkMsg

// Change-email request with the trimmed new address and code.
internal class EmailChangeRequest(
  private val api: ApiService,
  private val newE: MutableState<String>,
  private val code: MutableState<String>,
) : suspend () -> OkMsg {
  /**
   * Both states are read when this is called and trimmed, so spaces around the typed values are
   * dropped.
   */
  override suspend fun invoke(
    ): OkMsg = api.changeEmail(
    ChangeEmailIn(newE.value.trim(), code.value.trim())
  )
}
