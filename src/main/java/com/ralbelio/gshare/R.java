package com.ralbelio.gshare;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static final int ic_share_qq= 2130837604;
        public static final int ic_share_qq_space = 2130837605;
        public static final int ic_share_wx = 2130837606;
        public static final int ic_share_wx_friends = 2130837607;
        public static final int ic_share_xl = 2130837608;
    }

    public static final class string {
        private string() {}
        public static final int app_name = 2131230721;
    }
}
