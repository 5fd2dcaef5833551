/*
 * One blocked-user entry with id, username, nickname and avatar, each defaulted when absent.
 */
package com.ralmevio.community.data

data class BlackUser(val id: Int = 0, val username: String = "", val nickname: String = "", val avatar: String = "")
