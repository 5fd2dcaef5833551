/*
 * Request sending Api.chatSetting a JSON body that sets chat_bg to hex[which], together with the
 * stored token.
 */
package com.ralmevio.community.ui

import com.ralmevio.community.core.Api
import com.ralmevio.community.core.Prefs

import org.json.JSONObject

internal class PickBgChatSettingCall(private val activity: ChatRoomActivity, private val hex: Array<String>, private val which: Int) : () -> Api.Resp {
    /**
     * An out-of-range which throws here.
     */
    override fun invoke(): Api.Resp = Api.chatSetting(Prefs.token(activity), JSONObject().put("chat_bg", hex[which]))
}
