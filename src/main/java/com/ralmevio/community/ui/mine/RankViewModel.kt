/*
 * Loads a task ranking for a type and range and publishes loading, data and error through a
 * read-only state flow. Each load call stores its arguments, cancels the previous request and
 * starts a new one.
 */
package com.ralmevio.community.ui.mine

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralmevio.community.data.ApiResult
import com.ralmevio.community.data.Repo
import com.ralmevio.community.data.safeCall
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class RankViewModel : ViewModel() {
    private val _ui = MutableStateFlow(RankUiState())
    val ui = _ui.asStateFlow()
    private var loadJob: Job? = null

    /**
     * The defaults reuse the current type and range, so calling load() with no arguments refreshes
     * the same ranking.
     */
    fun load(type: String = _ui.value.type, range: String = _ui.value.range) {
        _ui.value = _ui.value.copy(loading = true, type = type, range = range, error = null)
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // ensureActive throws if this job was cancelled while safeCall ran, so a superseded
            // request's result is dropped instead of overwriting newer state.
            when (val res = safeCall { Repo.api.taskRank(type, range, 50) }.also { ensureActive() }) {
                is ApiResult.Ok -> _ui.value = _ui.value.copy(loading = false, data = res.data)
                is ApiResult.Err -> _ui.value = _ui.value.copy(loading = false, error = res.message)
            }
        }
    }
}
