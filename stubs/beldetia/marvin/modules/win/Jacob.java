/*
 * Stand-in for the Windows OLE host of the program, which is not part of this project: OLE is not
 * supported, so the preferences dialog shows no OLE tab.
 */
package beldetia.marvin.modules.win;

import beldetia.marvin.modules.win.registry.RegistryUtil;

public class Jacob {

    private static final Jacob INSTANCE = new Jacob();

    public static Jacob getInstance() {
        return INSTANCE;
    }

    public boolean isSupported() {
        return false;
    }

    public OLEDocument getOLEDocument() {
        return new OLEDocument();
    }

    public RegistryUtil getRegistryUtil() {
        return new RegistryUtil();
    }

    /**
     * The OLE document of the host.
     */
    public static class OLEDocument {

        public boolean isUsable() {
            return false;
        }
    }
}
