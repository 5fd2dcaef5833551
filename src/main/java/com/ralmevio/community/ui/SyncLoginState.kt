/*
 * Hands the login-state sync to the application object.
 */
package com.ralmevio.community.ui

import com.ralmevio.community.RalmevioApp

/** 同步登录状态 */
internal fun syncLoginState() {
    RalmevioApp.syncLoginState()
}
