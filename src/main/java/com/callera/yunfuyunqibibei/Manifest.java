/*
 * Declares the app's custom permission name as a compile-time string constant.
 */
package com.callera.yunfuyunqibibei;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.callera.yunfuyunqibibei.permission.JPUSH_MESSAGE";
    }
}
