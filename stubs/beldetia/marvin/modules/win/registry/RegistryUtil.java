/*
 * Stand-in for the Windows registry access of the OLE host, which is not part of this project:
 * without the registry no key exists and none can be opened.
 */
package beldetia.marvin.modules.win.registry;

public class RegistryUtil {

    public boolean isExistingKey(int hive, String path) {
        return false;
    }

    public boolean open(int hive, String path, boolean write) {
        return false;
    }

    public long getLongValue(String valueName) {
        return 0;
    }

    public void putLongValue(String valueName, long value) {
    }

    public void putStringValue(String valueName, String data) {
    }

    public void close() {
    }

    public boolean isHKCRAccessible() {
        return false;
    }

    public void deleteKey(int hive, String path) {
    }
}
