/*
 * Notification list with total and unread counts; missing keys keep their defaults.
 */
package com.ralmevio.community.data

data class NotificationListOut(
    val total: Int = 0,
    val unread: Int = 0,
    val items: List<NotificationOut> = emptyList(),
)
