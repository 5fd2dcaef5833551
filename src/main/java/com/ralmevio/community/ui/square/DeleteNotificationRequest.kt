package com.ralmevio.community.ui.square

import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.NotificationOut
import com.ralmevio.community.data.OkMsg

/**
 * Not wrapped in safeCall, so any exception from the request reaches the caller.
 */
private suspend fun deleteNotificationRequest(api: ApiService, n: NotificationOut): OkMsg =
    api.deleteNotification(n.id)
