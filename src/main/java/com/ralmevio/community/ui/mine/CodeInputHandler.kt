/*
 * Filters each edit to the redeem code field before storing it in shared state.
 */
package com.ralmevio.community.ui.mine

// 兑换码输入框 onValueChange
internal class CodeInputHandler(private val code: androidx.compose.runtime.MutableState<String>) : (String) -> Unit {
    override fun invoke(v: String) {
        // 去掉空白字符，最多 32 位
        code.value = v.filter { !it.isWhitespace() }.take(32)
    }
}
