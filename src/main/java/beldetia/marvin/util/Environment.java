package beldetia.marvin.util;

/**
 * Tells the environment the program runs in.
 */
public class Environment {

    /** running in a sandbox that forbids local resources: never the case in this program */
    public static final boolean UNTRUSTED = false;

    /** running as an applet: never the case in this program */
    public static final boolean APPLET = false;

    /** running on Windows */
    public static final boolean MSWINDOWS = System.getProperty("os.name", "").startsWith("Windows");

    /**
     * @return whether the look and feel may be changed
     */
    public static boolean isSkinEnabled() {
        return !UNTRUSTED;
    }
}
