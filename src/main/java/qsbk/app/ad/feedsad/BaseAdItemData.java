/*
 * Feed cells read the display fields from here (icon, image, title, description, source, button
 * text) and report taps and shows through onClick and onShow with the list position.
 */
package qsbk.app.ad.feedsad;

import android.view.View;

/**
 * One ad in a feed, whatever its provider.
 */
public abstract class BaseAdItemData {

    public abstract boolean isDownload();

    public abstract String getIcon();

    public abstract String getImage();

    public abstract String getTitle();

    public abstract String getDesc();

    public abstract String getFrom();

    public abstract String getBtnDesc();

    public abstract StatParams getStatParams();

    public abstract void onClick(View view, int position);

    public abstract void onShow(View view, int position);
}
