/*
 * Callable that navigates to the uploader's "user/{id}" route, and does nothing when the uploader
 * id isn't positive.
 */
package com.ralmevio.community.ui.resource

import androidx.navigation.NavController
import com.ralmevio.community.data.ResourceOut

internal class OpenUploaderAction(private val res: ResourceOut, private val nav: NavController) : () -> Unit {
    override fun invoke() {
        if (res.uploaderId > 0) nav.navigate("user/${res.uploaderId}")
    }
}
