/*
 * Click handler that writes its water entry into deleteWaterState each time it runs.
 */
package com.zenvalio.android

import androidx.compose.runtime.MutableState

internal class DeleteWaterAction(
    private val water: Water,
    private val deleteWaterState: MutableState<Water?>,
) : () -> Unit {
    override fun invoke() {
        deleteWaterState.value = water
    }
}
