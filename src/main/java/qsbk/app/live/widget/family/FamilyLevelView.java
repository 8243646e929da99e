/*
 * Shows a family badge as text formatted from a string resource, passing the name first and the
 * level second as format arguments.
 */
package qsbk.app.live.widget.family;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import qsbk.app.live.R;

/**
 * A family's badge with its level.
 */
public class FamilyLevelView extends AppCompatTextView {

    public FamilyLevelView(Context context) {
        this(context, null);
    }

    public FamilyLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The argument order name, level must match the placeholders in R.string.family_level.
     */
    public void setLevelAndName(int level, String name) {
        setText(getContext().getString(R.string.family_level, name, level));
    }
}
