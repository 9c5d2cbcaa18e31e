/*
 * Exposes the app's one custom permission name as a string constant.
 */
package com.syvitia.android.texasholdempokerdeluxe2;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.syvitia.poker2.permission.C2D_MESSAGE";
    }
}
