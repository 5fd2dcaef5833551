/*
 * Groups qq and github records, each defaulting to an unbound AggBindInfo.
 */
package com.ralmevio.community.data

data class AggBindsMap(
    val qq: AggBindInfo = AggBindInfo(),
    val github: AggBindInfo = AggBindInfo(),
)
