package com.talririx.org;

public final class R {
    private R() {}

    public static final class style {
        private style() {}
        public static int Theme_Talririx = 0x7f10002f;
    }

    public static final class color {
        private color() {}
        public static int purple_200    = 0x7f05001f;
        public static int purple_500    = 0x7f050020;
        public static int purple_700    = 0x7f050021;
        public static int teal_200      = 0x7f050023;
        public static int teal_700      = 0x7f050024;
        public static int black         = 0x7f050002;
        public static int white         = 0x7f050027;
    }

    public static final class string {
        private string() {}
        public static int app_name                       = 0x7f0f0001;
        public static int google_app_id                  = 0x7f0f005b;
        public static int gcm_defaultSenderId            = 0x7f0f0059;
        public static int google_api_key                 = 0x7f0f005a;
        public static int project_id                     = 0x7f0f009b;
        public static int google_storage_bucket          = 0x7f0f005d;
        public static int google_crash_reporting_api_key = 0x7f0f005c;
        public static int privacy_discard_title = 0x7f0f00c0;
        public static int privacy_discard_body = 0x7f0f00c1;
        public static int privacy_option_save = 0x7f0f00c2;
        public static int privacy_option_dont_save = 0x7f0f00c3;
        public static int privacy_option_save_pending = 0x7f0f00c4;
        public static int cd_back = 0x7f0f00c5;
        public static int group_cancel                          = 0x7f0f005e;
        public static int group_leave                           = 0x7f0f005f;
        public static int group_leave_confirm                   = 0x7f0f0060;
        public static int group_leave_message                   = 0x7f0f0061;
        public static int group_leave_title                     = 0x7f0f0062;
        public static int group_participants_add                = 0x7f0f0063;
        public static int group_profile_description             = 0x7f0f0064;
        public static int group_profile_description_placeholder = 0x7f0f0065;
        public static int group_profile_name                    = 0x7f0f0066;
        public static int group_profile_title                   = 0x7f0f0067;
        public static int group_save                            = 0x7f0f0068;
    }

    public static final class xml {
        private xml() {}
        public static int data_extraction_rules = 0x7f120001;
        public static int backup_rules          = 0x7f120000;
        public static int file_paths            = 0x7f120002;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background  = 0x7f07006d;
        public static int ic_launcher_foreground  = 0x7f07006e;
        public static int ic_back = 0x7f070080;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher        = 0x7f0c0000;
        public static int ic_launcher_round  = 0x7f0c0001;
    }
}
