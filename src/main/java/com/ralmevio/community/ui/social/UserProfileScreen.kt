/*
 * Shows another user's public profile, loaded by id, with level, follower, following and post
 * counts and, when the profile is not the viewer's own, follow and message buttons. A
 * LaunchedEffect keyed on userId and a reload counter fetches the profile into remembered state.
 * Bumping reload, from the snackbar's retry action or after a successful follow toggle, runs the
 * fetch again. The busy flag lets only one follow request run at a time, and StatCol draws each
 * tappable count column.
 */
package com.ralmevio.community.ui.social

import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.SocialUserOut
import com.ralmevio.community.data.safeCall
import com.ralmevio.community.ui.common.LoadingBox
import com.ralmevio.community.ui.common.RalmevioAvatar
import com.ralmevio.community.ui.theme.BrandBlue
import kotlinx.coroutines.launch

/** Public profile of a user by id, with follow and message actions. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UserProfileScreen(nav: NavController, userId: Int) {
    // Holds the last profile that loaded; it stays null until the first Ok, and a failed reload
    // leaves the previous profile in place.
    var user by remember { mutableStateOf<SocialUserOut?>(null) }
    var loading by remember { mutableStateOf(true) }
    var busy by remember { mutableStateOf(false) }
    // Only changes to this value matter, because incrementing it changes the effect key and
    // restarts the fetch.
    var reload by remember { mutableStateOf(0) }
    val snack = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    // A change to either key cancels the running effect, including one suspended in showSnackbar,
    // and starts a fresh load.
    LaunchedEffect(userId, reload) {
        loading = true
        when (val r = safeCall { Repo.api.socialUser(userId) }) {
            is ApiResult.Ok -> user = r.data
            is ApiResult.Err -> {
                // Cleared before showSnackbar because that call suspends until the snackbar is
                // dismissed or its action is tapped; without this, a failed reload would keep an
                // already loaded profile hidden behind the loader for that whole time.
                loading = false
                // Tapping the retry action bumps reload, which cancels this coroutine before it
                // reaches the final line; the new run sets loading again.
                if (snack.showSnackbar(r.message, actionLabel = "重试") == SnackbarResult.ActionPerformed) reload++
            }
        }
        // Reached on Ok, and on Err once the snackbar is dismissed without a retry.
        loading = false
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = UserProfileScreenSingletons.title,
                navigationIcon = { IconButton(onClick = { nav.popBackStack() }, content = UserProfileScreenSingletons.backIcon) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = BrandBlue, titleContentColor = Color.White,
                ),
            )
        },
        snackbarHost = { SnackbarHost(snack) },
    ) { pad ->
        val u = user
        // A null user shows the loader too, so a first load that fails keeps the loading box up
        // while the error shows in a snackbar that offers a retry.
        if (loading || u == null) {
            Box(Modifier.fillMaxSize().padding(pad)) { LoadingBox() }
            return@Scaffold
        }
        Column(Modifier.fillMaxSize().padding(pad).padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                RalmevioAvatar(u.avatar, size = 72.dp, levelEffect = u.levelEffect, isVip = u.isVip)
                Spacer(Modifier.width(16.dp))
                Column(Modifier.weight(1f)) {
                    // Blank nicknames fall back to the username, the same rule the message route
                    // uses for its name parameter.
                    Text(
                        u.nickname.ifBlank { u.username },
                        fontSize = 19.sp, fontWeight = FontWeight.Bold,
                    )
                    Spacer(Modifier.height(4.dp))
                    Text("Lv.${u.level}", color = Color(0xFF8A93A6), fontSize = 13.sp)
                }
            }
            Spacer(Modifier.height(16.dp))
            Row(Modifier.fillMaxWidth()) {
                StatCol("粉丝", u.followerCount, Modifier.weight(1f)) {
                    nav.navigate("follow_list/followers")
                }
                StatCol("关注", u.followingCount, Modifier.weight(1f)) {
                    nav.navigate("follow_list/following")
                }
                StatCol("帖子", u.momentCount, Modifier.weight(1f)) { }
            }
            Spacer(Modifier.height(20.dp))
            // Follow + Message actions for another user (not for self).
            if (!u.isSelf) {
                Row {
                    // Tapping this button flips the follow state on the server, so the same call
                    // both follows and unfollows.
                    Button(
                        onClick = {
                            if (busy) return@Button
                            busy = true
                            scope.launch {
                                // The follow state is not changed locally; a reload fetches the
                                // new followed flag and follower count from the server, which
                                // briefly shows the loader again.
                                when (val r = safeCall { Repo.api.toggleFollow(userId) }) {
                                    is ApiResult.Ok -> reload++
                                    is ApiResult.Err -> snack.showSnackbar(r.message)
                                }
                                // Reset whether the call succeeded or failed, so a failed toggle
                                // can be tried again.
                                busy = false
                            }
                        },
                        modifier = Modifier.weight(1f).height(44.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = if (u.followed) Color(0xFFE9EDF5) else BrandBlue,
                            contentColor = if (u.followed) Color(0xFF5A6580) else Color.White,
                        ),
                    ) { Text(if (u.followed) "已关注" else "关注") }
                    Spacer(Modifier.width(10.dp))
                    // The display name is URI-encoded so spaces or symbols cannot break the query
                    // string; for example, "a b" becomes "a%20b".
                    OutlinedButton(
                        onClick = { nav.navigate("pm/${u.id}?name=${Uri.encode(u.nickname.ifBlank { u.username })}") },
                        modifier = Modifier.weight(1f).height(44.dp),
                        content = UserProfileScreenSingletons.messageButtonContent,
                    )
                }
            }
        }
    }
}

/**
 * Draws one statistic as a bold count above a small grey label, and the whole column is the tap
 * target.
 */
@Composable
private fun StatCol(label: String, n: Int, modifier: Modifier, onClick: () -> Unit) {
    Column(modifier.clickable(onClick = onClick), horizontalAlignment = Alignment.CenterHorizontally) {
        // The count is printed in full with toString and no abbreviation, so 12000 shows as
        // "12000".
        Text(n.toString(), color = Color(0xFF1B2545), fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(2.dp))
        Text(label, color = Color(0xFF8A93A6), fontSize = 12.sp)
    }
}
