/*
 * Process-wide NavController holder; volatile so writes on one thread are seen by others.
 */
package com.ralmevio.community.data

import androidx.navigation.NavController

/** 全局 NavController 引用 */
object GlobalNav {
    @Volatile var nav: NavController? = null
}
