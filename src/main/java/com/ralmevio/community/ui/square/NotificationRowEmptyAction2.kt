/*
 * Singleton callback whose invoke does nothing and returns Unit.
 */
package com.ralmevio.community.ui.square

internal object NotificationRowEmptyAction2 : () -> Unit {
    override fun invoke() = Unit
}
