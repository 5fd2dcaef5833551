/*
 * Builds list item keys from notification id and position; id 42 at index 3 gives "42_3".
 */
package com.ralmevio.community.ui.square

import com.ralmevio.community.data.NotificationOut

internal object NotificationKey {
    operator fun invoke(idx: Int, n: NotificationOut): String = "${n.id}_$idx"
}
