/*
 * Runs one cloud analysis of a meal photo and posts the outcome into Compose states the caller
 * owns. Once the call returns, loading is cleared and the remaining quota is refreshed on both
 * outcomes. Success sets the summary and items, and failure sets the error text.
 */
package com.zenvalio.android

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import java.io.File

// —— 雲端 AI 分析；失敗時顯示錯誤訊息 ——
internal class SyncUiSmartPhotoMealAnalyzerClosure(
    private val context: Context,
    private val firstPhoto: File,
    private val hint: String,
    private val aiLoading: MutableState<Boolean>,
    private val remaining: MutableState<Int>,
    private val aiSummary: MutableState<String>,
    private val cloudItems: MutableState<List<FoodItem>>,
    private val aiError: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = CloudFoodAIService.analyzeMealCloud(context, firstPhoto, hint)
        aiLoading.value = false
        remaining.value = CloudFoodAIService.remainingQuota(context)
        result.onSuccess { (summary, items) ->
            aiSummary.value = summary
            cloudItems.value = items
        }.onFailure {
            // 雲端失敗 → 顯示錯誤訊息
            aiError.value = (it.message ?: "雲端連線異常") + "（已自動切換本機 2,100+ 台灣食材庫推薦）"
        }
    }
}
