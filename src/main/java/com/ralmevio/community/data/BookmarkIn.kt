/*
 * Request body naming a target by type and id, sent as target_type and target_id.
 */
package com.ralmevio.community.data

import com.google.gson.annotations.SerializedName

data class BookmarkIn(@SerializedName("target_type") val targetType: String, @SerializedName("target_id") val targetId: Int)
