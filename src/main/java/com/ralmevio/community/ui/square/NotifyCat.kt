package com.ralmevio.community.ui.square

// ======================= 通知偏好 =======================

private data class NotifyCat(val key: String, val label: String, val types: Set<String>)
