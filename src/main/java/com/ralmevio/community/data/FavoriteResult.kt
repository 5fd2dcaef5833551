/*
 * Favorite toggle reply; ok defaults to true while favorited and changed default to false.
 */
package com.ralmevio.community.data

data class FavoriteResult(val ok: Boolean = true, val favorited: Boolean = false, val changed: Boolean = false)
