/*
 * Exposes the app's custom permission name as a compile-time string constant.
 */
package com.siemens.industry.comos.connect;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.siemens.industry.comos.connect.permission.C2D_MESSAGE";
    }
}
