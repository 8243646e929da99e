/*
 * Inflates the row layout into itself and sets its title from android:text. It has no tap action
 * of its own: what a tap opens is set by the caller with setOnClickListener.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import qsbk.app.R;

/**
 * A settings row (its android:text) that opens something when tapped.
 */
public class SettingItem extends LinearLayout {

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_setting, this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItem);
        ((TextView) findViewById(R.id.setting_item_title)).setText(a.getText(R.styleable.SettingItem_android_text));
        a.recycle();
        // Makes the row take taps even before a listener is set.
        setClickable(true);
    }
}
