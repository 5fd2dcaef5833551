/*
 * Prompts for the captcha answer and suspends until the snackbar is dismissed.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.material3.SnackbarHostState

/** 提示用户输入计算验证码答案 */
internal suspend fun showMissingAnswerMessage(
    snackbar: SnackbarHostState,
) {
    snackbar.showSnackbar("请输入计算结果")
}
