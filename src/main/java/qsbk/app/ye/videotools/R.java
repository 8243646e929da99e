package qsbk.app.ye.videotools;

public final class R {

    private R() {
    }

    public static final class style {
        private style() {
        }

        public static final int AppBaseTheme = 2131886110;
        public static final int AppTheme = 2131886113;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131820609;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int watermark = 2131234746;
    }
}
