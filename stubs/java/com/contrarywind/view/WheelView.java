// Stand-in for Android-PickerView's wheel (not served): only the divider kinds the app names.
package com.contrarywind.view;

public class WheelView {
    public enum DividerType {
        FILL, WRAP, CIRCLE
    }
}
