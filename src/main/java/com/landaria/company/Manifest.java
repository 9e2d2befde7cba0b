/*
 * Holds one permission name string as a constant inside a nested permission class.
 */
package com.landaria.company;

/**
 * 权限声明
 */
public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.landaria.supplierProvider.permission.JPUSH_MESSAGE";
    }
}
