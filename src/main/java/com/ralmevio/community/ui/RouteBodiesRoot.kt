/*
 * Wraps LegalScreen for the privacy and disclaimer routes; each passes a back action that pops the
 * navigation back stack.
 */
package com.ralmevio.community.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.ralmevio.community.ui.legal.LegalScreen
import com.ralmevio.community.ui.legal.LegalType

/** 登录后的协议页，与 [RootNavGraph] 中未登录时的同一页面 */
@Composable
fun privacyContent(nav: NavHostController) = LegalScreen({ nav.popBackStack() }, LegalType.PRIVACY)

@Composable
fun disclaimerContent(nav: NavHostController) = LegalScreen({ nav.popBackStack() }, LegalType.DISCLAIMER)
