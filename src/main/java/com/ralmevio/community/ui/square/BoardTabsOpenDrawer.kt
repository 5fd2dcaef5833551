/*
 * Function object that opens the global drawer through GlobalDrawer.show each time it is called.
 */
package com.ralmevio.community.ui.square

import com.ralmevio.community.ui.common.GlobalDrawer

private object BoardTabsOpenDrawer : () -> Unit {
    override fun invoke() { GlobalDrawer.show() }
}
