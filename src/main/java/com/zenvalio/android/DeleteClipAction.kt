/*
 * Click handler that marks a clip as awaiting deletion by storing it in shared state.
 */
package com.zenvalio.android

import androidx.compose.runtime.MutableState

internal class DeleteClipAction(
    private val clip: Clip,
    private val deleteClipState: MutableState<Clip?>,
) : () -> Unit {
    override fun invoke() {
        deleteClipState.value = clip
    }
}
