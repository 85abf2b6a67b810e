/*
 * Click handler that stores the meal's id in shared state, then sets the open flag to true.
 */
package com.zenvalio.android

import androidx.compose.runtime.MutableState

internal class EditMealAction(
    private val meal: Meal,
    private val mealIdState: MutableState<String?>,
    private val mealOpenState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        mealIdState.value = meal.id
        mealOpenState.value = true
    }
}
