package android.support.coordinatorlayout;

public final class R {

    /**
     * The arrays in styleable reuse these numbers. For example, keylines 2130968800 and
     * statusBarBackground 2130968993 make up CoordinatorLayout.
     */
    public static final class attr {
        public static final int coordinatorLayoutStyle = 2130968717;
        public static final int font = 2130968759;
        public static final int fontProviderAuthority = 2130968761;
        public static final int fontProviderCerts = 2130968762;
        public static final int fontProviderFetchStrategy = 2130968763;
        public static final int fontProviderFetchTimeout = 2130968764;
        public static final int fontProviderPackage = 2130968765;
        public static final int fontProviderQuery = 2130968766;
        public static final int fontStyle = 2130968767;
        public static final int fontWeight = 2130968768;
        public static final int keylines = 2130968800;
        public static final int layout_anchor = 2130968807;
        public static final int layout_anchorGravity = 2130968808;
        public static final int layout_behavior = 2130968809;
        public static final int layout_dodgeInsetEdges = 2130968846;
        public static final int layout_insetEdge = 2130968855;
        public static final int layout_keyline = 2130968856;
        public static final int statusBarBackground = 2130968993;
    }

    public static final class styleable {
        /**
         * CoordinatorLayout_keylines = 0 and CoordinatorLayout_statusBarBackground = 1 follow this
         * array's order.
         */
        public static final int[] CoordinatorLayout = { 2130968800, 2130968993 };
        public static final int CoordinatorLayout_keylines = 0x0000;
        public static final int CoordinatorLayout_statusBarBackground = 0x0001;

        /**
         * Entries 1 to 6 are attr.layout_anchor through layout_keyline in ascending order, matching
         * indices 1 to 6. Entry 0 does not appear in attr.
         */
        public static final int[] CoordinatorLayout_Layout = { 16842931,
                2130968807, 2130968808, 2130968809, 2130968846, 2130968855, 2130968856 };
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0x0000;
        public static final int CoordinatorLayout_Layout_layout_anchor = 0x0001;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 0x0002;
        public static final int CoordinatorLayout_Layout_layout_behavior = 0x0003;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 0x0004;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 0x0005;
        public static final int CoordinatorLayout_Layout_layout_keyline = 0x0006;

        /**
         * Same values as attr.fontProviderAuthority through fontProviderQuery, in that order, so
         * FontFamily_fontProviderCerts = 1 reads 2130968762.
         */
        public static final int[] FontFamily = { 2130968761, 2130968762, 2130968763,
                2130968764, 2130968765, 2130968766 };
        public static final int FontFamily_fontProviderAuthority = 0x0000;
        public static final int FontFamily_fontProviderCerts = 0x0001;
        public static final int FontFamily_fontProviderFetchStrategy = 0x0002;
        public static final int FontFamily_fontProviderFetchTimeout = 0x0003;
        public static final int FontFamily_fontProviderPackage = 0x0004;
        public static final int FontFamily_fontProviderQuery = 0x0005;

        /**
         * Entries 3 to 5 are attr.font, fontStyle and fontWeight, so FontFamilyFont_fontWeight = 5
         * reads 2130968768. The first three do not appear in attr.
         */
        public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095,
                2130968759, 2130968767, 2130968768 };
        public static final int FontFamilyFont_android_font = 0x0000;
        public static final int FontFamilyFont_android_fontWeight = 0x0001;
        public static final int FontFamilyFont_android_fontStyle = 0x0002;
        public static final int FontFamilyFont_font = 0x0003;
        public static final int FontFamilyFont_fontStyle = 0x0004;
        public static final int FontFamilyFont_fontWeight = 0x0005;
    }

    /**
     * Standalone ids. None of them appears in the arrays of styleable.
     */
    public static final class id {
        public static final int
                TextAppearance_Compat_Notification = 2131820813,
                TextAppearance_Compat_Notification_Info = 2131820814,
                TextAppearance_Compat_Notification_Line2 = 2131820816,
                TextAppearance_Compat_Notification_Time = 2131820819,
                TextAppearance_Compat_Notification_Title = 2131820821,
                Widget_Compat_NotificationActionContainer = 2131820947,
                Widget_Compat_NotificationActionText = 2131820948,
                Widget_Support_CoordinatorLayout = 2131820968;
    }
}
