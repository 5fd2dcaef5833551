package com.ralmevio.community.data

import com.google.gson.Gson
import com.ralmevio.community.RalmevioApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** 会话存储：账号列表切换、登出保留账号列表、登录态驱动 appSession */
@RunWith(RobolectricTestRunner::class)
class TokenStoreTest {
    @Test fun switchesAccountFromSavedListAndLogsOut() {
        val store = RalmevioApp.store
        // the shape ui/auth writes after each login (newest first)
        store.accountListJson = Gson().toJson(listOf(
            mapOf("id" to "7", "username" to "bob", "nickname" to "Bob", "avatar" to "", "token" to "tok-bob"),
            mapOf("id" to "3", "username" to "amy", "nickname" to "Amy", "avatar" to "/a.png", "token" to "tok-amy"),
        ))
        store.token = "tok-bob"
        RalmevioApp.syncLoginState()
        assertTrue(store.isLoggedIn && RalmevioApp.appSession.value.loggedIn)

        store.restoreCurrentAccount(3)
        assertEquals("tok-amy", store.token)
        val me = Gson().fromJson(store.currentUserJson, UserOut::class.java)
        assertEquals(3, me.id); assertEquals("amy", me.username); assertEquals("/a.png", me.avatar)
        // fields the saved account does not hold keep their defaults instead of null
        assertEquals("", me.email)
        // an id that is not saved changes nothing
        store.restoreCurrentAccount(99)
        assertEquals("tok-amy", store.token)

        store.clear()
        RalmevioApp.syncLoginState()
        assertFalse(store.isLoggedIn || RalmevioApp.appSession.value.loggedIn)
        assertTrue(store.accountListJson!!.contains("tok-bob"))
    }
}
