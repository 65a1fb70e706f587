package com.ixvibex.main.utils

import android.content.Context

object GetJsonDataUtil {

    /**
     * Reads a file of the app's assets (e.g. province.json) as UTF-8 text.
     */
    fun getJson(context: Context, fileName: String): String {
        // The whole file is read into memory. A missing asset throws IOException.
        return context.assets.open(fileName).bufferedReader(Charsets.UTF_8).use { it.readText() }
    }
}
