/*
 * One queued download; derives a clamped progress fraction and a display label from its byte
 * counts and status.
 */
package com.ralmevio.community.data

/** 下载队列任务 */
data class DlTask(
    val id: String,
    val url: String,
    val fileName: String,
    val title: String,
    val kind: String = "file",
    val totalBytes: Long = 0L,
    val downloadedBytes: Long = 0L,
    val status: String = "waiting",
    val error: String = "",
    val speed: Long = 0L,
    val createdAt: Long = System.currentTimeMillis(),
    val filePath: String = "",
) {
    /**
     * An unknown or zero total gives 0; 150 of 100 bytes clamps to 1.
     */
    val progress: Float get() = if (totalBytes > 0) (downloadedBytes.toFloat() / totalBytes).coerceIn(0f, 1f) else 0f
    /**
     * Other statuses show a truncated percent, e.g. 0.456 gives 45%.
     */
    val progressText: String get() = when (status) {
        "done" -> "已完成"
        "error" -> "失败"
        "paused" -> "已暂停"
        "waiting" -> "等待中"
        else -> if (totalBytes > 0) "${(progress * 100).toInt()}%" else "下载中"
    }
}
