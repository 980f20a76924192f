package com.jaltania.bluetooth.zhjbluetoothsdk;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int colorAccent = 2131034163;
        public static final int colorPrimary = 2131034164;
        public static final int colorPrimaryDark = 2131034165;

        private color() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher_background = 2131165281;
        public static final int ic_launcher_foreground = 2131165282;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131558400;
        public static final int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689508;
        public static final int disConnected = 2131689523;
        public static final int server_sync_data = 2131689556;

        private string() {
        }
    }

    public static final class xml {
        public static final int network_security_config = 2131886085;

        private xml() {
        }
    }
}
