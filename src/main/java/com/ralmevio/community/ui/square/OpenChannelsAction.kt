package com.ralmevio.community.ui.square

import androidx.navigation.NavController

/** [SquareTab] — 打开「频道」Tab。 */
internal fun openChannels(nav: NavController) = { nav.navigate("channels_tab") }
