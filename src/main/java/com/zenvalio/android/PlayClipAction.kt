/*
 * Click handler that makes this clip the current one in the shared playing state.
 */
package com.zenvalio.android

import androidx.compose.runtime.MutableState

internal class PlayClipAction(
    private val clip: Clip,
    private val playingState: MutableState<Clip?>,
) : () -> Unit {
    override fun invoke() {
        playingState.value = clip
    }
}
