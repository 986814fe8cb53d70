/*
 * Holds one permission name string as a compile-time constant in a nested class.
 */
package kankan.wheel;

public final class Manifest {

    public static final class permission {
        /**
         * 自定义推送权限
         */
        public static final String JPUSH_MESSAGE = "com.meet.baby.permission.JPUSH_MESSAGE";
    }
}
