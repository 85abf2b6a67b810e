/*
 * Click handler that records the clip's id as the one being edited, then sets the shared open flag
 * to true.
 */
package com.zenvalio.android

import androidx.compose.runtime.MutableState

internal class EditClipAction(
    private val clip: Clip,
    private val clipEditState: MutableState<String?>,
    private val clipOpenState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        clipEditState.value = clip.id
        clipOpenState.value = true
    }
}
