/*
 * Request body for unbinding a login type, confirmed by the account password.
 */
package com.ralmevio.community.data

data class AggUnbindIn(
    val type: String,
    val password: String    // 当前账户密码
)
