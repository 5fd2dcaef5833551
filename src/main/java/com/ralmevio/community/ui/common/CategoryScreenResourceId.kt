/*
 * Keys a resource list item by its id and ignores the position.
 */
package com.ralmevio.community.ui.common

import com.ralmevio.community.data.ResourceOut

internal object CategoryScreenResourceId : (Int, ResourceOut) -> Any {
    override fun invoke(index: Int, resource: ResourceOut): Any = resource.id
}
