package com.ralmevio.community.data

/** 购买勋章：勋章 code */
data class MedalBuyIn(val code: String)
