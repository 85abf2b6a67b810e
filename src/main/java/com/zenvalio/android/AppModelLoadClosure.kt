/*
 * Loads model state as a coroutine body: reload runs first, then loadAssets.
 */
package com.zenvalio.android

import kotlinx.coroutines.CoroutineScope

internal class AppModelLoadClosure(
    private val model: AppModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        model.reload()
        model.loadAssets()
    }
}
