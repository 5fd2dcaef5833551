package com.ralmevio.community.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import com.ralmevio.community.RalmevioApp
import com.ralmevio.community.data.GlobalNav
import com.ralmevio.community.ui.common.GlobalDrawer
import com.ralmevio.community.ui.common.QfSideDrawer
import com.ralmevio.community.ui.common.QfToastHost
import com.ralmevio.community.ui.theme.RalmevioTheme

/**
 * App 根：强更拦截 + 登录拦截（[RalmevioRootContent]），其上叠加全局侧边栏与 QfToast。
 * 侧边栏只在登录后、主 NavHost 已登记 [GlobalNav.nav] 时出现。
 */
@Composable
fun RalmevioRoot() {
    RalmevioTheme {
        Box {
            RalmevioRootContent()
            val nav = GlobalNav.nav
            if (GlobalDrawer.open && nav != null && RalmevioApp.loginState.value) {
                QfSideDrawer(nav, onClose = { GlobalDrawer.hide() })
            }
            QfToastHost()
        }
    }
}
