package qsbk.app.live.byteDance;

import android.content.Context;

import java.io.File;

/**
 * Where the beauty engine's files are: its licence and its effect (composer) resources, under the
 * app's files. Nothing puts them there in this build.
 */
public class ResourceHelper {
    private static final String RESOURCE = "resource";
    private static final String LICENSE = "LicenseBag.bundle/live.licbag";
    private static final String COMPOSE = "ComposeMakeup.bundle/ComposeMakeup/";

    private static String root(Context context) {
        return new File(context.getFilesDir(), RESOURCE).getAbsolutePath() + File.separator;
    }

    public static String getLicensePath(Context context) {
        return root(context) + LICENSE;
    }

    public static String getComposePath(Context context) {
        return root(context) + COMPOSE;
    }
}
