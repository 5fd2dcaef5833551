package com.ralmevio.community.ui.common

/** 空回调（满足 onTipSuccess 类型） */
internal val TipSectionNoop: (Int) -> Unit = {}
