package com.apkfuns.xprogressdialog;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int heartColor = 2130968853;

        private attr() {
        }
    }

    public static final class dimen {
        public static final int padding_dialog_bg = 2131165435;
        public static final int spot_progress_margin = 2131165455;
        public static final int spot_progress_spot_size = 2131165456;
        public static final int spot_progress_width = 2131165457;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int bg_dialog = 2131230830;
        public static final int spot = 2131231108;

        private drawable() {
        }
    }

    public static final class id {
        public static final int message = 2131296771;
        public static final int progress = 2131296817;

        private id() {
        }
    }

    public static final class layout {
        public static final int view_xprogressdialog_circle_progress = 2131493075;
        public static final int view_xprogressdialog_heart_progress = 2131493076;
        public static final int view_xprogressdialog_spot = 2131493077;

        private layout() {
        }
    }

    public static final class style {
        public static final int dialog_msg_text = 2131886721;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] HeartProgressView = new int[]{R.attr.heartColor};
        public static final int HeartProgressView_heartColor = 0;

        private styleable() {
        }
    }
}
