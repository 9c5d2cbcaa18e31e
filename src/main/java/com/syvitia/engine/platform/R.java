package com.syvitia.engine.platform;

public final class R {
    public static final class string {
        public static final int app_name=0x7f0b001f;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0c0005;
    
        public static final int AppTheme=0x7f0c0006;
    
    }
}
