/*
 * Holds Android permission name strings as constants in a nested permission class.
 */
package com.czt.phone.quarador;

public final class Manifest {
    public static final class permission {
        /**
         * 暂且就知道的application需要的权限在这里
         */
        public static final String WRITE_SECURE_SETTINGS="android.permission.WRITE_SECURE_SETTINGS";
        public static final String INSTALL_PACKAGES="android.permission.INSTALL_PACKAGES";	}
}
