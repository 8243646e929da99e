package qsbk.app.core.web.ui;

import android.app.Activity;
import android.content.Intent;

import qsbk.app.core.web.plugin.Plugin;

/**
 * The screen that hosts a web page's plugins: it starts their activities and hands their results back.
 */
public interface WebInterface {
    void startActivityForResult(Plugin plugin, Intent intent, int requestCode);

    void setFocusPlugin(Plugin plugin);

    Activity getCurActivity();
}
