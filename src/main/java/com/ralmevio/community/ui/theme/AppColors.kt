/*
 * Exposes each palette color as a composable getter that reads the current value of
 * localAppColors, so components can write AppColors.primary instead of passing a palette around.
 * Nothing is cached: every access re-reads at the point of the call, so the result follows
 * whichever palette is in scope at that place in the tree.
 */
package com.ralmevio.community.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * 应用颜色的便捷别名（给组件内快速取用，不强制走 MaterialTheme.colorScheme）
 */
object AppColors {
    val primary: Color @Composable get() = localAppColors.current.primary
    val primaryLight: Color @Composable get() = localAppColors.current.primaryLight
    val primaryDark: Color @Composable get() = localAppColors.current.primaryDark
    val primarySoft: Color @Composable get() = localAppColors.current.primarySoft
    val onPrimary: Color @Composable get() = localAppColors.current.onPrimary

    val bg: Color @Composable get() = localAppColors.current.bg
    val card: Color @Composable get() = localAppColors.current.card
    val cardAlt: Color @Composable get() = localAppColors.current.cardAlt
    val divider: Color @Composable get() = localAppColors.current.divider

    val textMain: Color @Composable get() = localAppColors.current.textMain
    val textSub: Color @Composable get() = localAppColors.current.textSub
    val textHint: Color @Composable get() = localAppColors.current.textHint

    /**
     * Status and accent colors use the same pattern as the groups above, and each getter forwards
     * one field of the same name.
     */
    val danger: Color @Composable get() = localAppColors.current.danger
    val success: Color @Composable get() = localAppColors.current.success
    val warning: Color @Composable get() = localAppColors.current.warning
    val info: Color @Composable get() = localAppColors.current.info
    val like: Color @Composable get() = localAppColors.current.like
    val vipGold: Color @Composable get() = localAppColors.current.vipGold
    val mask: Color @Composable get() = localAppColors.current.mask
}
