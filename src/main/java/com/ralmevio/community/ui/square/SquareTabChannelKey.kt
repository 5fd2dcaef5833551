/*
 * Builds list keys for channel search results; for example, id 7 at index 2 gives "sch_7_2".
 */
package com.ralmevio.community.ui.square

import com.ralmevio.community.data.Channel

val squareTabChannelKey: (Int, Channel) -> Any = { i, c -> "sch_${c.id}_$i" }
