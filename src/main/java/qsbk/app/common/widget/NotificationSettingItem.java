/*
 * Inflates the row layout into itself, sets the title from the styled android:text and keeps the
 * switch. The row's click handler flips the switch and then reports the new state. setChecked
 * changes the switch without calling mListener, so restoring a saved value does not report it.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import qsbk.app.R;

/**
 * A settings row (its android:text) with a switch; a tap on the row flips the switch and tells the listener.
 */
public class NotificationSettingItem extends LinearLayout {

    public interface OnCheckedChange {
        void onCheckedChanged(NotificationSettingItem notificationSettingItem, boolean isChecked);
    }

    private final CompoundButton mSwitch;
    private OnCheckedChange mListener;

    public NotificationSettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_notification_setting, this);
        // Reads android:text through the SettingItem styleable that SettingItem also uses; a row
        // without it gets a null title.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItem);
        ((TextView) findViewById(R.id.setting_item_title)).setText(a.getText(R.styleable.SettingItem_android_text));
        a.recycle();
        mSwitch = findViewById(R.id.setting_item_switch);
        setOnClickListener(v -> {
            setChecked(!isChecked());
            if (mListener != null) {
                // isChecked is read after the flip, so the listener gets the new state: tapping an
                // off switch reports true.
                mListener.onCheckedChanged(this, isChecked());
            }
        });
    }

    public void setChecked(boolean checked) {
        mSwitch.setChecked(checked);
    }

    public boolean isChecked() {
        return mSwitch.isChecked();
    }

    public void setOnCheckedChangeListener(OnCheckedChange listener) {
        mListener = listener;
    }
}
