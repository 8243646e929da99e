package qsbk.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

import java.lang.reflect.Method;

import qsbk.app.activity.base.ActivityLifecycleController;
import qsbk.app.core.model.User;
import qsbk.app.core.service.StatServiceHelper;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.OAIDHelper;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.live.utils.DomainUtils;
import qsbk.app.stat.RemixStatService;

/**
 * The application: sets up what the rest of the app expects to be ready.
 */
public class QsbkApp extends Application {

    /**
     * The channel this build is published through, as the analytics report it.
     */
    private static final String CHANNEL = "local";

    @SuppressLint("StaticFieldLeak")
    public static Context mContext;

    /**
     * The route tables, as ARouter's register plugin would hand them over.
     */
    private static final String[] ROUTE_TABLES = {
            "ARouter$$Root$$arouterapi", "ARouter$$Providers$$arouterapi", "ARouter$$Root$$app", "ARouter$$Providers$$app",
            "ARouter$$Interceptors$$app"
    };

    public static IndexConfig indexConfig() {
        return IndexConfig.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        AppUtils.init(this);
        AppUtils.getInstance().setUserInfoProvider(new AppUserInfoProvider());
        DomainUtils.refreshDomain();
        IndexConfig.getInstance().update();
        // images pass through Java heap buffers (MemoryChunkType.BUFFER_MEMORY) and JPEGs through the Java transcoder
        // (ImageTranscoderType.JAVA_TRANSCODER), which need no native library
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).build());
        StatServiceHelper.set(RemixStatService.getInstance());
        StatServiceHelper.get().init(this, CHANNEL);
        StatServiceHelper.get().setUser(AppUtils.getInstance().getUserInfoProvider().getUser());
        OAIDHelper.instance().initOAID(this, oaid -> {
            OAIDHelper.instance().setLocalOAID(oaid);
            PreferenceUtils.instance().putString(OAIDHelper.LOCAL_OAID, oaid);
        });
        initRouter();
        registerActivityLifecycleCallbacks(ActivityLifecycleController.INSTANCE);
    }

    public static boolean isUserLogin() {
        return getLoginUserInfo() != null;
    }

    /**
     * The signed-in user, or null.
     */
    public static LoginUser getLoginUserInfo() {
        User user = AppUtils.getInstance().getUserInfoProvider().getUser();
        return user == null ? null : new LoginUser(user);
    }

    private void initRouter() {
        ARouter.init(this);
        // ARouter finds its tables by scanning dex files; where there are none, they are registered here
        try {
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            for (String table : ROUTE_TABLES) {
                register.invoke(null, "com.alibaba.android.arouter.routes." + table);
            }
            Method afterInit = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredMethod("afterInit");
            afterInit.setAccessible(true);
            afterInit.invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
