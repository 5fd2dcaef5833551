package com.ralmevio.community.ui.square

// No-op callback used by NotificationRow.
internal object NotificationRowEmptyAction1 : () -> Unit {
    override fun invoke() = Unit
}
