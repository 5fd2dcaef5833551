/*
 * Maps a resource type string to an icon, a pale background and a stronger foreground colour. All
 * three functions use the same keys, so each known type gets a matching set. Any other string
 * falls to a generic file icon on grey.
 */
package com.ralmevio.community.ui.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.FolderZip
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.InsertDriveFile
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.material.icons.outlined.Description

/**
 * 资源/文件类型的视觉风格：按类型给出 icon、背景色与前景色。
 */
object ResTypeStyle {
    /**
     * Matching is exact and case-sensitive, so "DOC" or " doc" gets the default icon.
     */
    fun icon(t: String): ImageVector = when (t) {
        "doc" -> Icons.Filled.Description
        "zip" -> Icons.Filled.FolderZip
        "code" -> Icons.Filled.Code
        "link" -> Icons.Filled.Link
        "image" -> Icons.Filled.Image
        "video" -> Icons.Filled.PlayCircle
        else -> Icons.Filled.InsertDriveFile
    }

    /**
     * Keys must stay in step with icon and fg. A type added to only one function gets the grey
     * defaults in the others.
     */
    fun bg(t: String): Color = when (t) {
        "doc" -> Color(0xFFFEF3C7)
        "zip" -> Color(0xFFECFDF5)
        "code" -> Color(0xFFF5F3FF)
        "link" -> Color(0xFFEFF6FF)
        "image" -> Color(0xFFFEF2F2)
        "video" -> Color(0xFFFCE7F3)
        else -> Color(0xFFF3F4F6)
    }

    /**
     * Each colour is a stronger shade meant to sit on the bg colour for the same key, for example
     * amber on pale amber for "doc".
     */
    fun fg(t: String): Color = when (t) {
        "doc" -> Color(0xFFF59E0B)
        "zip" -> Color(0xFF34C759)
        "code" -> Color(0xFF3CC9A4)
        "link" -> Color(0xFF3B82F6)
        "image" -> Color(0xFFEF4444)
        "video" -> Color(0xFFEC4899)
        else -> Color(0xFF6B7280)
    }
}

/** 线性图标集 */
object Lin {
    val FileText: ImageVector = Icons.Outlined.Description
}
