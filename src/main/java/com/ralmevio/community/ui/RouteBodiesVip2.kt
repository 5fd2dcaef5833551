package com.ralmevio.community.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.ralmevio.community.ui.mine.MedalWearScreen

/** medal_wear：我的勋章（佩戴 / 称呼） */
@Composable
fun medalWearContent(nav: NavHostController) = MedalWearScreen(nav)
