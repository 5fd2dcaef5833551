package com.ralmevio.community.data

/** 扫码登录确认：二维码里的登录地址 */
data class QrConfirmIn(val url: String)
