/*
 * Wraps a toggle lambda as a function object that runs onToggle.
 */
package com.ralmevio.community.ui.square

internal class ToolRecommendToggleAction(
    private val onToggle: () -> Unit,
) : () -> Unit {

    override operator fun invoke() {
                    onToggle()
                }
}
