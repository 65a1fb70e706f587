// Stand-in for top.zibin.luban (Luban), which no registry here serves: compresses images larger
// than a size threshold to JPEG in a target folder, on a background thread, and reports each
// result to an OnCompressListener on the main thread.
package top.zibin.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class Luban private constructor(private val context: Context) {
    private val files = ArrayList<File>()
    private var ignoreBy = 100
    private var targetDir: String? = null
    private var predicate: CompressionPredicate? = null
    private var listener: OnCompressListener? = null

    fun load(files: List<File>) = apply { this.files.addAll(files) }

    /** Files of at most [size] KB are handed back unchanged. */
    fun ignoreBy(size: Int) = apply { ignoreBy = size }

    /** Where compressed files go; the app's cache folder when not set. */
    fun setTargetDir(dir: String?) = apply { targetDir = dir }

    fun filter(predicate: CompressionPredicate) = apply { this.predicate = predicate }

    fun setCompressListener(listener: OnCompressListener) = apply { this.listener = listener }

    /** Handles the files one by one, in order, off the main thread. */
    fun launch() {
        val main = Handler(Looper.getMainLooper())
        val jobs = files.toList()
        main.post { listener?.onStart() }
        Thread {
            for (file in jobs) {
                try {
                    val result = compress(file)
                    main.post { listener?.onSuccess(result) }
                } catch (e: Throwable) {
                    main.post { listener?.onError(e) }
                }
            }
        }.start()
    }

    private fun compress(file: File): File {
        if (!file.isFile) throw FileNotFoundException(file.path)
        if (file.length() <= ignoreBy * 1024L || predicate?.apply(file.path) == false) return file
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return file // not an image
        // Halve the size until the longer side is at most 1600 px.
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > 1600) sample *= 2
        var bitmap = BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: throw IOException("cannot decode ${file.path}")
        val degrees = when (ExifInterface(file.path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> 0f
        }
        if (degrees != 0f) {
            val matrix = Matrix().apply { postRotate(degrees) }
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
        val dir = File(targetDir ?: context.cacheDir.path).apply { mkdirs() }
        val out = File.createTempFile("luban_", ".jpg", dir)
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 60, it) }
        bitmap.recycle()
        return out
    }

    companion object {
        @JvmStatic
        fun with(context: Context) = Luban(context.applicationContext ?: context)
    }
}
