package androidx.viewpager;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}
        public static int ttcIndex = 2130968683;
        public static int fontProviderAuthority = 2130968605;
        public static int fontVariationSettings = 2130968614;
        public static int fontStyle = 2130968613;
        public static int fontProviderPackage = 2130968610;
        public static int fontProviderQuery = 2130968611;
        public static int fontProviderCerts = 2130968606;
        public static int fontWeight = 2130968615;
        public static int font = 2130968604;
        public static int fontProviderFetchStrategy = 2130968608;
        public static int fontProviderFetchTimeout = 2130968609;
        public static int alpha = 2130968579;
    }

    public static final class color {
        private color() {}
        public static int notification_action_color_filter = 2131034139;
        public static int notification_icon_bg_color = 2131034140;
    }

    public static final class dimen {
        private dimen() {}
        public static int notification_top_pad = 2131099711;
        public static int compat_button_inset_horizontal_material = 2131099650;
        public static int compat_button_inset_vertical_material = 2131099651;
        public static int compat_button_padding_horizontal_material = 2131099652;
        public static int compat_button_padding_vertical_material = 2131099653;
        public static int compat_control_corner_material = 2131099654;
        public static int compat_notification_large_icon_max_height = 2131099655;
        public static int compat_notification_large_icon_max_width = 2131099656;
        public static int notification_action_icon_size = 2131099698;
        public static int notification_action_text_size = 2131099699;
        public static int notification_big_circle_margin = 2131099700;
        public static int notification_content_margin_start = 2131099701;
        public static int notification_large_icon_height = 2131099702;
        public static int notification_large_icon_width = 2131099703;
        public static int notification_main_column_padding_top = 2131099704;
        public static int notification_media_narrow_margin = 2131099705;
        public static int notification_right_icon_size = 2131099706;
        public static int notification_right_side_padding_top = 2131099707;
        public static int notification_small_icon_background_padding = 2131099708;
        public static int notification_small_icon_size_as_large = 2131099709;
        public static int notification_subtext_size = 2131099710;
        public static int notification_top_pad_large_text = 2131099712;
    }

    public static final class drawable {
        private drawable() {}
        public static int notify_panel_notification_icon_bg = 2131165307;
        public static int notification_action_background = 2131165295;
        public static int notification_bg = 2131165296;
        public static int notification_bg_low = 2131165297;
        public static int notification_bg_low_normal = 2131165298;
        public static int notification_bg_low_pressed = 2131165299;
        public static int notification_bg_normal = 2131165300;
        public static int notification_bg_normal_pressed = 2131165301;
        public static int notification_icon_background = 2131165302;
        public static int notification_template_icon_bg = 2131165304;
        public static int notification_template_icon_low_bg = 2131165305;
        public static int notification_tile_bg = 2131165306;
    }

    public static final class integer {
        private integer() {}
        public static int status_bar_notification_info_maxnum = 2131361797;
    }

    public static final class layout {
        private layout() {}
        public static int notification_template_custom_big = 2131427351;
        public static int notification_template_icon_group = 2131427352;
        public static int notification_action = 2131427343;
        public static int notification_action_tombstone = 2131427344;
        public static int notification_template_part_chronometer = 2131427356;
        public static int notification_template_part_time = 2131427357;
    }

    public static final class id {
        private id() {}
        public static int action_container = 2131296290;
        public static int action_divider = 2131296291;
        public static int action_image = 2131296292;
        public static int action_text = 2131296293;
        public static int actions = 2131296294;
        public static int async = 2131296300;
        public static int blocking = 2131296302;
        public static int chronometer = 2131296311;
        public static int forever = 2131296373;
        public static int icon_group = 2131296379;
        public static int info = 2131296381;
        public static int italic = 2131296384;
        public static int line1 = 2131296387;
        public static int line3 = 2131296388;
        public static int normal = 2131296394;
        public static int notification_background = 2131296395;
        public static int notification_main_column = 2131296396;
        public static int notification_main_column_container = 2131296397;
        public static int right_icon = 2131296402;
        public static int right_side = 2131296403;
        public static int tag_transition_group = 2131296418;
        public static int tag_unhandled_key_event_manager = 2131296419;
        public static int tag_unhandled_key_listeners = 2131296420;
        public static int text = 2131296422;
        public static int text2 = 2131296423;
        public static int time = 2131296425;
        public static int title = 2131296426;
        public static int icon = 2131296378;
    }

    public static final class string {
        private string() {}
        public static int status_bar_notification_info_overflow = 2131689634;
    }

    public static final class style {
        private style() {}
        public static int TextAppearance_Compat_Notification = 2131755045;
        public static int TextAppearance_Compat_Notification_Title = 2131755053;
        public static int Widget_Compat_NotificationActionContainer = 2131755056;
        public static int Widget_Compat_NotificationActionText = 2131755057;
        public static int TextAppearance_Compat_Notification_Info = 2131755046;
        public static int TextAppearance_Compat_Notification_Line2 = 2131755048;
        public static int TextAppearance_Compat_Notification_Time = 2131755051;
    }

    public static final class styleable {
        private styleable() {}
        public static int[] ColorStateListItem = new int[]{
            android.R.attr.color,
            android.R.attr.alpha,
            android.R.attr.lStar,
            attr.alpha,
            2130968625
        };
        public static int ColorStateListItem_android_color = 0;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_lStar = 4;

        public static int[] FontFamily = new int[]{
            attr.fontProviderAuthority,
            attr.fontProviderCerts,
            2130968607,
            attr.fontProviderFetchStrategy,
            attr.fontProviderFetchTimeout,
            attr.fontProviderPackage,
            attr.fontProviderQuery,
            2130968612
        };
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;

        public static int[] FontFamilyFont = new int[]{
            android.R.attr.font,
            android.R.attr.fontWeight,
            android.R.attr.fontStyle,
            android.R.attr.ttcIndex,
            android.R.attr.fontVariationSettings,
            attr.font,
            attr.fontStyle,
            attr.fontVariationSettings,
            attr.fontWeight,
            attr.ttcIndex
        };
        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;

        public static int[] GradientColor = new int[]{
            android.R.attr.startColor,
            android.R.attr.endColor,
            android.R.attr.type,
            android.R.attr.centerX,
            android.R.attr.centerY,
            android.R.attr.gradientRadius,
            android.R.attr.tileMode,
            android.R.attr.centerColor,
            android.R.attr.startX,
            android.R.attr.startY,
            android.R.attr.endX,
            android.R.attr.endY
        };
        public static int GradientColor_android_startColor = 0;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_type = 2;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;

        public static int[] GradientColorItem = new int[]{
            android.R.attr.color,
            android.R.attr.offset
        };
        public static int GradientColorItem_android_color = 0;
        public static int GradientColorItem_android_offset = 1;
    }
}
