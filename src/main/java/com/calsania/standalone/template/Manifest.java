/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package com.calsania.standalone.template;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.calsania.standalone.peterrabbitmaze.permission.C2D_MESSAGE";
    }
}
