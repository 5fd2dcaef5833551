/*
 * Renders a daily sign-in card inside a column: a title, a hint line picked by whether today's
 * sign-in is done, and a full-width button. Pressing the button starts a coroutine on the given
 * scope. It sets signingState, calls api.sign through safeCall and shows the result in the
 * snackbar. On success it also calls loadLevel, and then it clears signingState. The signed status
 * comes from the taskList the card was built with, not from dataState, so the status only changes
 * when a new instance is built.
 */
package com.ralmevio.community.ui.mine

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.ApiService
import com.ralmevio.community.data.TaskListOut
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class LevelCardContent(
    private val taskList: TaskListOut?,
    private val signingState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val api: ApiService,
    private val dataState: MutableState<TaskListOut?>,
) {
    @Composable
    fun ColumnScope.Content() {
        Column(modifier = Modifier.padding(18.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text("每日签到", color = Color(0xFFB26A00), fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            Text(
                if (taskList?.signedToday == true) "今天已签到，明天再来～" else "签到可得经验，会员双倍哦！",
                color = Color(0xFFB26A00).copy(alpha = 0.8f), fontSize = 12.sp,
            )
            Spacer(Modifier.height(12.dp))
            // A null taskList counts as not signed, so the button is enabled when there is no
            // data. It is disabled while a sign-in is running or once signedToday is true.
            val enabled = !signingState.value && taskList?.signedToday != true
            Button(
                onClick = {
                    scope.launch {
                        signingState.value = true
                        // showSnackbar suspends until the snackbar is dismissed. Because of this,
                        // signingState stays true, and the button stays disabled, through the
                        // message and loadLevel.
                        when (val r = safeCall { api.sign() }) {
                            is ApiResult.Ok -> {
                                // A blank server message falls back to the default success text.
                                snackbar.showSnackbar(r.data.msg.ifBlank { "签到成功" })
                                loadLevel(snackbar, api, dataState)
                            }
                            is ApiResult.Err -> snackbar.showSnackbar(r.message)
                        }
                        signingState.value = false
                    }
                },
                modifier = Modifier.fillMaxWidth().height(44.dp),
                enabled = enabled,
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFFB300), contentColor = Color.White),
            ) { Text(if (taskList?.signedToday == true) "已签到" else if (signingState.value) "签到中..." else "立即签到") }
        }
    }
}
