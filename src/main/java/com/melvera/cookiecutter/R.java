package com.melvera.cookiecutter;

public final class R {
    public static final class id {
        public static final int ivCrop = 0x7f0d00a7;
        public static final int tvCancel = 0x7f0d00a9;
        public static final int tvSave = 0x7f0d00aa;
        public static final int tvTitle = 0x7f0d00a8;
    }
    public static final class layout {
        public static final int activity_ciacho = 0x7f04001d;
    }
    public static final class string {
        public static final int app_name = 0x7f07005b;
        public static final int move_scale_your_photo = 0x7f070068;
    }
}
