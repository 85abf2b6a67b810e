/*
 * Copies the first remaining picked images into photoDir as JPEG files. Each source is streamed to
 * a temporary file with a size cap, then decoded at a power-of-two sample size so both sides come
 * out at about 2048 px or less. The decoded bitmap is turned upright from its EXIF orientation and
 * written at quality 90. A name is added to created only after its file is fully written, so the
 * caller can delete earlier files if a later one fails. The failing file itself is deleted here
 * and the exception is rethrown.
 */
package com.zenvalio.android

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import java.io.File

internal fun AppModel.importPhotoFiles(
    uris: List<Uri>,
    remaining: Int,
    created: MutableList<String>
) {
    // take keeps at most remaining URIs, so a remaining of zero imports nothing.
    uris.take(remaining).forEach { uri ->
        val name = "${uid()}.jpg"
        val destination = File(photoDir, name)
        try {
            getApplication<Application>().contentResolver.openInputStream(uri).use { stream ->
                val input = requireNotNull(stream)
                // The bytes are buffered to a file because they are read three times: for bounds,
                // for pixels and for EXIF.
                val buffer = File(photoDir, "${uid()}.tmp")
                try {
                    buffer.outputStream().use { output ->
                        val bytes = ByteArray(DEFAULT_BUFFER_SIZE)
                        var total = 0L
                        while (true) {
                            val read = input.read(bytes)
                            if (read < 0) break
                            total += read
                            // Sources above 40 MiB are rejected.
                            require(total <= 40L * 1024 * 1024)
                            output.write(bytes, 0, read)
                        }
                    }
                    // For example, a 5000x3000 source ends at sample 4, since 5000/2 is 2500 and
                    // 5000/4 is 1250.
                    var sample = 1
                    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                    BitmapFactory.decodeFile(buffer.path, bounds)
                    // A width that is not positive means the bounds pass could not read the file
                    // as an image.
                    require(bounds.outWidth > 0)
                    // Downsample by powers of two until both sides fit within 2048 px.
                    while (bounds.outWidth / sample > 2048 || bounds.outHeight / sample > 2048) {
                        sample *= 2
                    }
                    val bitmap = BitmapFactory.decodeFile(
                        buffer.path,
                        BitmapFactory.Options().apply { inSampleSize = sample }
                    ) ?: error("Invalid photo")
                    val orientation = ExifInterface(buffer).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL
                    )
                    val matrix = Matrix()
                    when (orientation) {
                        ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.setScale(-1f, 1f)
                        ExifInterface.ORIENTATION_ROTATE_180 -> matrix.setRotate(180f)
                        ExifInterface.ORIENTATION_FLIP_VERTICAL -> matrix.setScale(1f, -1f)
                        ExifInterface.ORIENTATION_TRANSPOSE -> {
                            // Rotating and then mirroring swaps the axes as the transpose tag
                            // requires.
                            matrix.setRotate(90f)
                            matrix.postScale(-1f, 1f)
                        }
                        ExifInterface.ORIENTATION_ROTATE_90 -> matrix.setRotate(90f)
                        ExifInterface.ORIENTATION_TRANSVERSE -> {
                            matrix.setRotate(270f)
                            matrix.postScale(-1f, 1f)
                        }
                        ExifInterface.ORIENTATION_ROTATE_270 -> matrix.setRotate(270f)
                    }
                    val upright = if (matrix.isIdentity) {
                        bitmap
                    } else {
                        // The filtered copy replaces the decoded bitmap, which is recycled unless
                        // createBitmap returned the same object.
                        Bitmap.createBitmap(
                            bitmap, 0, 0,
                            bitmap.width, bitmap.height, matrix, true
                        ).also { result ->
                            if (result !== bitmap) bitmap.recycle()
                        }
                    }
                    destination.outputStream().use {
                        // A false result from compress becomes an exception, so the partly written
                        // destination is deleted below.
                        check(upright.compress(Bitmap.CompressFormat.JPEG, 90, it))
                    }
                    upright.recycle()
                } finally {
                    // The temporary copy is removed whether or not decoding succeeded.
                    buffer.delete()
                }
            }
            created += name
        } catch (error: Exception) {
            destination.delete()
            throw error
        }
    }
}
