/*
 * Wraps one private preferences file named "ixvibex" behind a lazily created instance. The
 * instance is built from the application context, so getInstance() works only after
 * IxviBexApplication.onCreate has set that context.
 */
package com.ixvibex.main

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's one preferences file.
 */
class SharedPreferencesUtil private constructor(context: Context) {

    private val mSp: SharedPreferences = context.getSharedPreferences("ixvibex", Context.MODE_PRIVATE)

    companion object {
        private var sInstance: SharedPreferencesUtil? = null

        fun getInstance(): SharedPreferencesUtil? {
            if (sInstance == null) {
                sInstance = SharedPreferencesUtil(IxviBexApplication.getApplicationContext())
            }
            return sInstance
        }
    }

    fun getBoolean(key: String, default: Boolean): Boolean = mSp.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) = mSp.edit().putBoolean(key, value).apply()

    /**
     * A missing key reads as an empty string. Writes use apply(), so they reach disk
     * asynchronously.
     */
    fun getSP(key: String): String? = mSp.getString(key, "")

    fun putSP(key: String, value: String) = mSp.edit().putString(key, value).apply()
}
