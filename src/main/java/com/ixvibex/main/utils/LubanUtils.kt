package com.ixvibex.main.utils

import com.ixvibex.main.IxviBexApplication
import java.io.File

/**
 * Where Luban writes the compressed images.
 */
object LubanUtils {

    /**
     * The "luban" directory in the app's cache dir, created if missing.
     */
    fun getPath(): String {
        val dir = File(IxviBexApplication.getApplicationContext().cacheDir, "luban")
        // mkdirs also creates any missing parents.
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir.absolutePath
    }
}
