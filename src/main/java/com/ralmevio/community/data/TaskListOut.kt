/*
 * Carries exp and level figures, today's sign-in and video flags, the task entries and a referral
 * code, with snake_case JSON keys mapped to camelCase fields through SerializedName.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class TaskListOut(
    val exp:          Int    = 0,
    val level:        Int    = 1,
    @SerializedName("level_effect") val levelEffect: String = "normal",
    @SerializedName("next_exp")     val nextExp:    Int    = 0,
    @SerializedName("cur_level_exp") val curLevelExp: Int  = 0,
    @SerializedName("signed_today") val signedToday: Boolean = false,
    @SerializedName("can_video")    val canVideo:    Boolean = false,
    val tasks: List<TaskItem> = emptyList(),
    /** 邀请码 */
    @SerializedName("referral_code") val referralCode: String = "",
)
