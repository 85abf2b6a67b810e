/*
 * Jumps a lazy list, without animation, straight to its first item.
 */
package com.zenvalio.android

import androidx.compose.foundation.lazy.LazyListState

suspend fun LazyListState.scrollToTop() = scrollToItem(0)
