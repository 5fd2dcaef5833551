/*
 * Keys an app list item by its id and ignores the position.
 */
package com.ralmevio.community.ui.common

import com.ralmevio.community.data.AppOut

internal object CategoryScreenAppId : (Int, AppOut) -> Any {
    override fun invoke(index: Int, app: AppOut): Any = app.id
}
