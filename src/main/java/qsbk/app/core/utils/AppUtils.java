/*
 * Holds one process-wide object, created by init with the Application, that gives the app context,
 * a Handler on the main looper and the activity most recently created or resumed. Lifecycle
 * callbacks registered in the constructor track that activity and clear it when that same activity
 * is destroyed, so getAttachedActivity can return null. The static helpers reach the context
 * through sInstance, so init must run before they or getInstance are used. Dialog-fragment
 * helpers, status-bar offsets, a lazily created ImageProvider and one shared Gson for JSON sit
 * alongside.
 */
package qsbk.app.core.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import qsbk.app.core.provider.ImageProvider;
import qsbk.app.core.provider.UserInfoProvider;

/**
 * App-wide context, main-thread handler and the activity the user sees.
 */
public class AppUtils {

    private static AppUtils sInstance;

    private final Application mApp;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Activity mAttachedActivity;
    private ImageProvider mImageProvider;
    /**
     * One Gson instance serves getGson, toJson and both fromJson overloads.
     */
    private static final Gson GSON = new Gson();
    private UserInfoProvider mUserInfoProvider;

    private AppUtils(Application app) {
        mApp = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Both creation and resume set the current activity, so returning to an earlier
            // activity makes it current again.
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { mAttachedActivity = activity; }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { mAttachedActivity = activity; }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) {
                // Only cleared when the destroyed activity is the current one; destroying a
                // background activity keeps the reference.
                if (mAttachedActivity == activity) {
                    mAttachedActivity = null;
                }
            }
        });
    }

    public static void init(Application app) {
        sInstance = new AppUtils(app);
    }

    public static AppUtils getInstance() {
        return sInstance;
    }

    public Context getAppContext() {
        return mApp;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public Activity getAttachedActivity() {
        return mAttachedActivity;
    }

    public UserInfoProvider getUserInfoProvider() {
        return mUserInfoProvider;
    }

    public void setUserInfoProvider(UserInfoProvider provider) {
        mUserInfoProvider = provider;
    }

    public static String getString(int resId) {
        return sInstance.mApp.getString(resId);
    }

    public static String getString(int resId, Object... args) {
        return sInstance.mApp.getString(resId, args);
    }

    public static void showDialogFragment(androidx.fragment.app.FragmentActivity activity, qsbk.app.core.widget.SimpleDialog.Builder builder) {
        showDialogFragment(activity, builder, null);
    }

    public static void showDialogFragment(androidx.fragment.app.FragmentActivity activity, qsbk.app.core.widget.SimpleDialog.Builder builder, String tag) {
        // A null or finishing activity gets no dialog.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        qsbk.app.core.widget.DialogFragment.newInstance(builder).show(activity.getSupportFragmentManager(), tag);
    }

    public static void hideDialogFragment(androidx.fragment.app.FragmentActivity activity, String tag) {
        androidx.fragment.app.Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // The instanceof check also covers a tag with no fragment (null), so hiding an absent
        // dialog does nothing; dismissAllowingStateLoss lets it close after state has been saved.
        if (fragment instanceof androidx.fragment.app.DialogFragment) {
            ((androidx.fragment.app.DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    /** Pads view's top by the status bar, for screens drawn under a transparent status bar. */
    public static void addSupportForTransparentStatusBar(android.view.View view) {
        if (view != null) {
            // Adds to the existing top padding rather than replacing it, so each call adds one
            // more status-bar height.
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + WindowUtils.getStatusBarHeight(), view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    /** Moves view down by the status bar, for screens drawn under a transparent status bar. */
    public static void addSupportForTransparentStatusBarMargin(android.view.View view) {
        if (view != null && view.getLayoutParams() instanceof android.view.ViewGroup.MarginLayoutParams) {
            android.view.ViewGroup.MarginLayoutParams params = (android.view.ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // Also adds to the current top margin; a view whose layout params carry no margins is
            // left unchanged.
            params.topMargin += WindowUtils.getStatusBarHeight();
            view.setLayoutParams(params);
        }
    }

    /**
     * Synchronized so concurrent first calls create a single provider.
     */
    public synchronized ImageProvider getImageProvider() {
        if (mImageProvider == null) {
            mImageProvider = new ImageProvider();
        }
        return mImageProvider;
    }

    public boolean isLowSpecificationDevice() {
        ActivityManager am = (ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE);
        // False when the activity service is unavailable.
        return am != null && am.isLowRamDevice();
    }

    /**
     * The voice-only edition of the app; this build is the full one.
     */
    public boolean isSpecialApp() {
        return false;
    }

    public static Gson getGson() {
        return GSON;
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        return GSON.fromJson(json, typeToken.getType());
    }
}
