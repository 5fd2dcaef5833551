/*
 * Response callback that discards any response, null included, doing nothing.
 */
package com.ralmevio.community.ui

import com.ralmevio.community.core.Api

internal object ChatBgNoOp : (Api.Resp?) -> Unit {
    override fun invoke(resp: Api.Resp?) {}
}
