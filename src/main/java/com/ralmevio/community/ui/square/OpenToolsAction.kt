package com.ralmevio.community.ui.square

import androidx.navigation.NavController

/** [SquareTab] — 打开「工具」Tab。 */
internal fun openTools(nav: NavController) = { nav.navigate("tools_tab") }
