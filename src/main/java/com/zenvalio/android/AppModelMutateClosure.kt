/*
 * Runs a model change plus reload on the IO dispatcher as a coroutine body; done runs only on
 * success, a failure sets model.error instead, and busy is always cleared.
 */
package com.zenvalio.android

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AppModelMutateClosure(
    private val done: () -> Unit,
    private val model: AppModel,
    private val block: () -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            try {
                withContext(Dispatchers.IO) { model.runAndReload(block) }
                done()
            } catch (e: Exception) {
                model.error = "儲存失敗，請檢查裝置空間後再試。原有紀錄仍保留。"
            }
        } finally {
            model.busy = false
        }
    }
}
