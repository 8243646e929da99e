/*
 * Keeps two lists of the app's activities from the lifecycle callbacks: every created activity
 * until it is destroyed, and those currently resumed. The first list gives the newest live
 * activity and lets the app finish all of them. The second tells AdolescentModeManager when to
 * start recording use time and when to stop.
 */
package qsbk.app.activity.base

import android.app.Activity
import android.app.Application
import android.os.Bundle

import java.util.concurrent.CopyOnWriteArrayList

import qsbk.app.adolescent.AdolescentModeManager

object ActivityLifecycleController : Application.ActivityLifecycleCallbacks {
    private val mActivityList: MutableList<Activity> = CopyOnWriteArrayList()
    private val mForeActivityList: MutableList<Activity> = CopyOnWriteArrayList()
    /**
     * Finishes activities newest first, in reverse creation order; the copy-on-write lists let the
     * destroy callbacks remove entries while this loop runs.
     */
    fun terminateApp() {
        for (activity in mActivityList.reversed()) {
            activity.finish()
        }
    }

    /**
     * This is the most recently created activity that is not yet destroyed, which need not be the
     * one on screen.
     */
    val topActivity: Activity?
        get() = if (mActivityList.size > 0) mActivityList[mActivityList.size - 1] else null

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        mActivityList.add(activity)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {
        mForeActivityList.add(activity)
        AdolescentModeManager.startRecordUseTime()
    }

    override fun onActivityPaused(activity: Activity) {
        mForeActivityList.remove(activity)
        // Recording stops only once no activity stays resumed, so moving between two activities
        // does not stop it.
        if (mForeActivityList.size == 0) {
            AdolescentModeManager.stopRecordUseTime()
        }
    }

    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {}
    override fun onActivityDestroyed(activity: Activity) {
        mActivityList.remove(activity)
    }
}
