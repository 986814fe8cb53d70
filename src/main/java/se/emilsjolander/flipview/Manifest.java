/*
 * Holds the same permission name string as a compile-time constant, nested under this package's
 * holder class.
 */
package se.emilsjolander.flipview;

public final class Manifest {

    public static final class permission {
        /**
         * 自定义推送权限
         */
        public static final String JPUSH_MESSAGE = "com.meet.baby.permission.JPUSH_MESSAGE";
    }
}
