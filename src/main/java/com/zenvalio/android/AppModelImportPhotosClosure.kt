/*
 * Imports picked photos as a coroutine body: files are written on the IO dispatcher, their names
 * go to done, and model.busy is cleared however the import ends.
 */
package com.zenvalio.android

import android.net.Uri
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AppModelImportPhotosClosure(
    private val done: (List<String>) -> Unit,
    private val uris: List<Uri>,
    private val remaining: Int,
    private val model: AppModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val created = mutableListOf<String>()
            try {
                withContext(Dispatchers.IO) { model.importPhotoFiles(uris, remaining, created) }
                done(created)
                // Picks beyond remaining were skipped, so the warning is set after the kept photos
                // are handed on.
                if (uris.size > remaining) model.error = "每張餐點卡片最多 5 張照片，已保留可加入的張數。"
            } catch (e: Exception) {
                // Photos finished before the failure stay in created, so they are removed here.
                created.forEach { File(model.photoDir, it).delete() }
                model.error = "照片無法讀取，請選擇其他圖片或確認裝置空間。"
            }
        } finally {
            model.busy = false
        }
    }
}
