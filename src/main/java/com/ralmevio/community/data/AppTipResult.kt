/*
 * Tip response holding a success flag, a balance and a total.
 */
package com.ralmevio.community.data

data class AppTipResult(val ok:Boolean=true, val balance:Double=0.0, val total:Int=0)
