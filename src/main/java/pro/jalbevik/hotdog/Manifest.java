/*
 * Declares the app-specific C2D_MESSAGE permission name as a string.
 */
package pro.jalbevik.hotdog;

public final class Manifest {
    public static final class permission {
        public final static String C2D_MESSAGE = "pro.jalbevik.hotdog.permission.C2D_MESSAGE";
    }
}
