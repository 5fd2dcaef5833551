/*
 * Singleton function object returning the frame's id; one shared instance.
 */
package com.ralmevio.community.ui.common

import com.ralmevio.community.data.FrameOut

/** LazyColumn key 取 id。 */
private object FrameShopIdOf : (FrameOut) -> Int {
    override fun invoke(f: FrameOut) = f.id
}
