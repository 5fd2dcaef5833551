/*
 * Holds Compose states that carry login and bind outcomes to screens that observe them. Each post
 * method writes a whole group of fields at once. The matching clear method puts that group back to
 * its defaults. Values stay put until they are overwritten or cleared.
 */
package com.ralmevio.community.data

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * 聚合登录流程的结果通道，页面侧观察这些 State：
 *  - 登录模式的结果；
 *  - 首次进入、需要完善资料的待处理信息；
 *  - 绑定流程的结果。
 */
object AggResultBus {

    /** 登录模式的返回结果。 */
    val loginOk = mutableStateOf(false)
    val loginErr = mutableStateOf("")
    val loginType = mutableStateOf("")

    /** 首次登录需要完善资料。 */
    val pendingProfile = mutableStateOf<PendingProfile?>(null)
    data class PendingProfile(
        val ticket: String,
        val type: String,
        val nickname: String,
        val avatar: String
    )

    /** 绑定模式的返回结果。 */
    val bindOk = mutableStateOf(false)
    val bindErr = mutableStateOf("")
    val bindType = mutableStateOf("")
    val bindNick = mutableStateOf("")

    /**
     * With every default taken, a bare postLogin() leaves the same values as clearLogin().
     */
    fun postLogin(ok: Boolean = false, type: String = "", err: String = "") {
        loginOk.value = ok
        loginType.value = type
        loginErr.value = err
    }

    /**
     * Replaces any earlier pending profile; only clearPending sets it back to null.
     */
    fun postNeedProfile(ticket: String, type: String, nickname: String, avatar: String) {
        pendingProfile.value = PendingProfile(ticket, type, nickname, avatar)
    }

    /**
     * All four fields are written together, so a failed result also overwrites an earlier nickname
     * and type.
     */
    fun postBind(ok: Boolean, type: String, nick: String, err: String) {
        bindOk.value = ok
        bindType.value = type
        bindNick.value = nick
        bindErr.value = err
    }

    fun clearLogin() { loginOk.value = false; loginErr.value = ""; loginType.value="" }
    fun clearBind()  { bindOk.value = false; bindErr.value = ""; bindType.value = ""; bindNick.value=""}
    fun clearPending(){ pendingProfile.value = null }
}
