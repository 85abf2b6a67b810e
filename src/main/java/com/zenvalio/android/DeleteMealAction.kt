/*
 * Click handler that marks a meal as awaiting deletion by storing it in shared state.
 */
package com.zenvalio.android

import androidx.compose.runtime.MutableState

internal class DeleteMealAction(
    private val meal: Meal,
    private val deleteMealState: MutableState<Meal?>,
) : () -> Unit {
    override fun invoke() {
        deleteMealState.value = meal
    }
}
