package qsbk.app.me.profile.model;

import android.view.View;

/**
 * One entry of the "me" tab: its text, icon, unread count, and what a tap on it opens.
 */
public class Item {
    public Object id;
    public String desc;
    public String icon;
    public int noticeCount;
    private final View.OnClickListener mAction;

    public Item(Object id, String desc, String icon, View.OnClickListener action) {
        this.id = id;
        this.desc = desc;
        this.icon = icon;
        mAction = action;
    }

    public void onclick(View view) {
        mAction.onClick(view);
    }
}
