/*
 * Decodes the resource to a bitmap and writes it as a PNG under a fresh name in the public
 * Pictures folder. It then has the media scanner index the file so gallery apps list it, shows a
 * toast and returns the file. All of this runs on the calling thread.
 */
package com.selvebex.meditate.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.os.Environment
import unnamed.ToastUtil
import java.io.File

/** Writes an image resource into the device's pictures and tells the user. */
class DrawableImageSaver(private val context: Context) {
    fun saveImage(resId: Int): File {
        // decodeResource returns null for a resource it can't decode as a bitmap, such as a vector
        // drawable, and compress then throws.
        val bitmap = BitmapFactory.decodeResource(context.resources, resId)
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        dir.mkdirs()
        // The millisecond stamp, as in image_1234.png, gives each save its own file name.
        val file = File(dir, "image_${System.currentTimeMillis()}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        MediaScannerConnection.scanFile(context, arrayOf(file.path), null, null)
        ToastUtil.show("图片已保存到相册")
        return file
    }
}
