package com.ralmevio.community.ui.scan

/**
 * 扫描结果对应的操作按钮.
 */
data class ScanAction(
    val type: String,
    val label: String,
    val emoji: String,
    val btnText: String,
    val userId: Int = 0,
    val url: String = "",
)
