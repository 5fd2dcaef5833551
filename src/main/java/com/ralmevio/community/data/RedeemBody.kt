package com.ralmevio.community.data

/** 兑换码提交体 */
data class RedeemBody(val code: String)
