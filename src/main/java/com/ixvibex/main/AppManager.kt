package com.ixvibex.main

import android.app.Activity
import android.content.Context

/**
 * The stack of open screens, fed by ImmersionAppCompatActivity.
 */
class AppManager private constructor() {

    private val mActivities = ArrayList<Activity>()

    companion object {
        private val sInstance = AppManager()

        fun get(context: Context?): AppManager? = sInstance
    }

    fun addActivity(activity: Activity) {
        mActivities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        mActivities.remove(activity)
    }

    /**
     * Finishes every open screen, or all but those of the given simple class name.
     */
    fun finishAllActivity(except: String? = null) {
        // Loops over a copy, since the loop removes from mActivities.
        for (activity in ArrayList(mActivities)) {
            // A null except matches no simple name, so every screen finishes.
            if (activity.javaClass.simpleName != except) {
                activity.finish()
                mActivities.remove(activity)
            }
        }
    }
}
