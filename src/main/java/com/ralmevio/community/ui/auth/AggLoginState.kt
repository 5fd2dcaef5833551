package com.ralmevio.community.ui.auth

/**
 * 聚合登录状态参数，包含人机验证与资料补填两部分的状态和回调。
 */
data class AggLoginStateParams(
    // 人机验证
    val showCaptcha: Boolean,
    val captchaQ: String,
    val captchaImage: String,
    val captchaInput: String,
    val captchaLoading: Boolean,
    val onCaptchaInput: (String) -> Unit,
    val onCaptchaRefresh: () -> Unit,
    val onCaptchaConfirm: () -> Unit,
    val onCaptchaDismiss: () -> Unit,
    val onStartLogin: (String) -> Unit,

    // 昵称 / 头像补填
    val showProfile: Boolean,
    val profileType: String,
    val profileNick: String,
    val profileAvatar: String,
    val profileLoading: Boolean,
    val profileError: String,
    val onSubmitProfile: (nickname: String, avatar: String, username: String, password: String) -> Unit,
    val onDismissProfile: () -> Unit
)
