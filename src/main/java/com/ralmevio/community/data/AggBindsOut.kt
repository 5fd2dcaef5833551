/*
 * Code and message plus an AggBindsMap that defaults to both entries unbound.
 */
package com.ralmevio.community.data

data class AggBindsOut(val code: Int = 0, val msg: String = "", val binds: AggBindsMap = AggBindsMap())
