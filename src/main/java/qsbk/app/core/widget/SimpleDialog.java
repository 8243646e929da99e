package qsbk.app.core.widget;

/**
 * The app's plain dialog: a title, a message and up to two buttons, shown as a DialogFragment
 * (AppUtils.showDialogFragment). Override the click methods to act on a button; the dialog closes.
 */
public class SimpleDialog {

    public static class Builder {
        final int mStyleRes;
        String mTitle;
        String mMessage;
        String mPositive;
        String mNegative;
        boolean mCancelable = true;

        public Builder(int styleRes) {
            mStyleRes = styleRes;
        }

        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        public Builder message(String message) {
            mMessage = message;
            return this;
        }

        public Builder positiveAction(String text) {
            mPositive = text;
            return this;
        }

        public Builder negativeAction(String text) {
            mNegative = text;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getMessage() {
            return mMessage;
        }

        public void onPositiveActionClicked(DialogFragment fragment) {
            fragment.dismissAllowingStateLoss();
        }

        public void onNegativeActionClicked(DialogFragment fragment) {
            fragment.dismissAllowingStateLoss();
        }
    }
}
