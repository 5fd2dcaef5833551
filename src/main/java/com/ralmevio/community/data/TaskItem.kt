/*
 * Holds one task's key, name, exp, limit, done count and desc.
 */
package com.ralmevio.community.data

data class TaskItem(
    val key:   String = "",
    val name:  String = "",
    val exp:   Int    = 0,
    val limit: Int    = 0,
    val done:  Int    = 0,   // 已完成次数
    val desc:  String = "",
)
