package beldetia.license;

/**
 * A thread that runs its task.
 */
public class LicenseThread extends Thread {

    public LicenseThread(Runnable task) {
        super(task);
    }
}
