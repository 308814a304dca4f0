package com.tortara.games.newmatgoKakao.resources;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int gcm_game_icon = 2131165328;
        public static final int gcm_notification_icon = 2131165329;
        public static final int gcm_notification_large_icon = 2131165330;

        private drawable() {}
    }

    public static final class string {
        public static final int app_name = 2131689499;
        public static final int gcm_defaultSenderId = 2131689574;
        public static final int google_api_key = 2131689575;
        public static final int google_app_id = 2131689576;
        public static final int marble_alarm_msg = 2131689580;
        public static final int pp_app_id = 2131689719;
        public static final int pp_app_key = 2131689720;
        public static final int pp_app_secret = 2131689722;
        public static final int project_id = 2131689940;

        private string() {}
    }
}
