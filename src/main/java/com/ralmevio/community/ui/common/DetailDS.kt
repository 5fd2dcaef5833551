/*
 * Every color is a fully opaque 0xFFRRGGBB value, created once when the object first loads.
 */
package com.ralmevio.community.ui.common

import androidx.compose.ui.graphics.Color

/** 应用详情页设计系统常量 */
object DetailDS {
  val primary = Color(0xFF3CC9A4)
  val primaryLight = Color(0xFFEDE9FE)
  val textMain = Color(0xFF111827)
  val textSub = Color(0xFF6B7280)
  val divider = Color(0xFFF3F4F6)
  val bgGray = Color(0xFFF3F4F6)
  val warning = Color(0xFF9CA3AF)
  val star = Color(0xFFFBBF24)
  val danger = Color(0xFFEF4444)

  /**
   * These are plain Ints, not Dp, so callers convert them, for example PAGE_PAD.dp gives 16dp.
   */
  const val PAGE_PAD = 16
  const val MAX_W = 720
  const val GAP = 20
}
