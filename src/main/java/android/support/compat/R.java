package android.support.compat;

public final class R {
    /**
     * Holds the same FontFamily and FontFamilyFont arrays and index constants as
     * android.support.coordinatorlayout.R.styleable.
     */
    public static final class styleable {
        /**
         * The FontFamily_ constants below are positions in this array:
         * FontFamily_fontProviderQuery = 5 selects 2130968766, the last entry.
         */
        public static final int[] FontFamily = { 2130968761, 2130968762, 2130968763, 2130968764, 2130968765, 2130968766 };
        /**
         * Values run in ascending order. FontFamilyFont_font = 3 selects 2130968759, so moving an
         * entry means renumbering its constant.
         */
        public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 2130968759, 2130968767, 2130968768 };

        public static final int FontFamily_fontProviderAuthority =      0x0000;
        public static final int FontFamily_fontProviderCerts =          0x0001;
        public static final int FontFamily_fontProviderFetchStrategy =  0x0002;
        public static final int FontFamily_fontProviderFetchTimeout =   0x0003;
        public static final int FontFamily_fontProviderPackage =        0x0004;
        public static final int FontFamily_fontProviderQuery =          0x0005;

        public static final int FontFamilyFont_android_font =           0x0000;
        public static final int FontFamilyFont_android_fontWeight =     0x0001;
        public static final int FontFamilyFont_android_fontStyle =      0x0002;
        public static final int FontFamilyFont_font =                   0x0003;
        public static final int FontFamilyFont_fontStyle =              0x0004;
        public static final int FontFamilyFont_fontWeight =             0x0005;
    }

    public static final class id {
        /**
         * Single id values, separate from the arrays above. Each name maps to one fixed number.
         */
        public static final int
                action_container = 2131296288,
                action_divider = 2131296292,
                action_image = 2131296298,
                action_text = 2131296317,
                actions = 2131296320,
                async = 2131296335,
                blocking = 2131296340,
                chronometer = 2131296361,
                forever = 2131296430,
                icon = 2131296439,
                icon_group = 2131296440,
                info = 2131296477,
                italic = 2131296479,
                line1 = 2131296485,
                line3 = 2131296486,
                normal = 2131296568,
                notification_background = 2131296569,
                notification_main_column = 2131296570,
                notification_main_column_container = 2131296571,
                right_icon = 2131296603,
                right_side = 2131296604,
                tag_transition_group = 2131296660,
                text = 2131296662,
                text2 = 2131296663,
                time = 2131296783,
                title = 2131296784;
    }
}
