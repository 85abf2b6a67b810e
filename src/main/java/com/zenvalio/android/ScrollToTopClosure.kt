/*
 * Suspending function object that jumps the list straight to item 0 without animation; it must run
 * inside a coroutine.
 */
package com.zenvalio.android

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

internal class ScrollToTopClosure(
    private val listState: LazyListState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        listState.scrollToItem(index = 0)
    }
}
