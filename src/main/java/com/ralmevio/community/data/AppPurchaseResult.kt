/*
 * Purchase response holding a success flag, a balance and a message.
 */
package com.ralmevio.community.data

data class AppPurchaseResult(val ok:Boolean=true, val balance:Double=0.0, val message:String="")
