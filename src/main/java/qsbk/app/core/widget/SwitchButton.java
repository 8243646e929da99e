/*
 * Wraps a Switch so that a user's tap reaches an on/off listener, while code can set the state
 * quietly through a flag that the one change listener checks.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * An on/off switch: a tap flips it and tells the listener; init and trigger only set the state.
 */
public class SwitchButton extends Switch {
    public interface OnTriggerListener {
        void on();

        void off();
    }

    private OnTriggerListener mListener;
    private boolean mSilent;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is the only path to mListener, so calling setOnCheckedChangeListener again would
        // replace it and cut the trigger listener off.
        setOnCheckedChangeListener((button, checked) -> {
            if (!mSilent && mListener != null) {
                if (checked) mListener.on();
                else mListener.off();
            }
        });
    }

    public void init(boolean on) {
        trigger(on);
    }

    public void trigger(boolean on) {
        // setChecked runs the change listener synchronously, so raising mSilent around it keeps
        // code-driven changes from calling on() or off().
        mSilent = true;
        setChecked(on);
        mSilent = false;
    }

    public boolean isOn() {
        return isChecked();
    }

    public void setTriggerListener(OnTriggerListener listener) {
        mListener = listener;
    }
}
