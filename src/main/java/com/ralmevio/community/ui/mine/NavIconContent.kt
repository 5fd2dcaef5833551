/*
 * Top-bar navigation icon composable: draws the back drawable inside an IconButton whose click
 * runs NavBackAction, so a tap pops the back stack of the same NavController.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.navigation.NavController
import com.ralmevio.community.R

internal class NavIconContent(private val nav: NavController) : @Composable () -> Unit {
    @Composable
    override fun invoke() { IconButton(onClick = NavBackAction(nav)) { Icon(painter = painterResource(id = R.drawable.ic_back), contentDescription = "返回") } }
}
