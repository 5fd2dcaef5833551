package com.ralmevio.community.data

/** 头像框（商店用） */
data class FrameOut(
    val id: Int = 0,
    val name: String = "",
    val image: String = "",
    val price: Int = 0,
    val owned: Boolean = false,
    val wearing: Boolean = false,
)
