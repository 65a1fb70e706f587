package com.ixvibex.main.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileOutputStream

/**
 * From Android Q on, a picked image comes as a content URI with no readable path.
 */
object AndroidQUtils {

    /**
     * A file:// URI, or a bare path, gives its own file. Any other URI has its bytes copied into a
     * new file in the app's cache dir; null when its content cannot be opened.
     */
    fun uriToFile(context: Context, uri: Uri): File? {
        // A URI with no scheme is taken as a bare file path.
        if (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) {
            return uri.path?.let { File(it) }
        }
        // Both a thrown exception and a null stream give null.
        val input = runCatching { context.contentResolver.openInputStream(uri) }.getOrNull() ?: return null
        // The extension comes from the content's MIME type; "jpg" is used when the type is unknown
        // or has no mapping.
        val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.contentResolver.getType(uri)) ?: "jpg"
        val file = File(context.cacheDir, "IMG_${System.currentTimeMillis()}.$ext")
        // use closes both streams, even when the copy throws.
        input.use { i ->
            FileOutputStream(file).use { o -> i.copyTo(o) }
        }
        return file
    }
}
