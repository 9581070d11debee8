/*
 * Reads and writes boolean flags stored as 32-bit DWORD values under HKEY_CURRENT_USER through the
 * JNI registry library. The constructor must run before either accessor. It picks an install
 * directory from the runtime environment, makes sure the native DLL is present there, and then
 * initializes the registry library with that file's path. Both accessors open a subkey relative to
 * the current-user root and rethrow registry exceptions as IOException.
 */
package beldetia.marvin.modules.win;

import beldetia.marvin.util.Environment;
import beldetia.marvin.util.InstallFromJar;
import beldetia.util.DotfileUtil;
import beldetia.util.FindCodeBase;

import com.ice.jni.registry.NoSuchKeyException;
import com.ice.jni.registry.RegDWordValue;
import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryException;
import com.ice.jni.registry.RegistryKey;
import com.ice.jni.registry.RegistryValue;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Utility class to extract and set values in the Windows Registry.
 */

public class WindowsRegistryUtil {

    /**
     * Static, so it is shared by all instances; each constructor call reassigns it.
     */
    private static File installDir = null;
    private static String nativeLibName = "chemaxonregistry.dll";
    private File nativeLibFile = null;

    private RegistryKey rootKey;

    public WindowsRegistryUtil() throws IOException {

        resolveInstallDir();
        extractNativeLibrary();
        // Registry.init needs the DLL's path, so extraction has to finish first.
        // extractNativeLibrary throws if the file cannot be read.
        Registry.init(nativeLibFile.getAbsolutePath());
        rootKey = Registry.HKEY_CURRENT_USER;
    }


    private void resolveInstallDir() throws SecurityException {
        // An untrusted context is refused before any directory is created. Web Start and applets
        // use the dot-file lib directory, and other contexts use the code base directory.
        if (Environment.UNTRUSTED) {
            throw new SecurityException("Non secure context: JNIRegistry library is not accessible");
        }
        else if (Environment.JAVAWEBSTART || Environment.APPLET) {
            installDir = DotfileUtil.getDotFile("lib/");
        }
        else {
            installDir = new File(FindCodeBase.getCodeBaseDir());
        }
    }

    /**
     * Ensures the native library JNIRegistry is available in a local file.
     */

    private void extractNativeLibrary() throws IOException {


        if (!installDir.exists()) {
            if (!installDir.mkdirs()) {
                throw new IOException("Cannot create "+installDir.getAbsolutePath());
            }
        }

        nativeLibFile = new File(installDir, nativeLibName);


        URL jarUrl = null;
        File jarFile =  null;
        URL codeBaseUrl = Environment.getCodeBase();
        String codeBaseDir = FindCodeBase.getCodeBaseDir();
        String nativeJarName = getNativeJarName(codeBaseDir);

        // Under Web Start, a code base string that is itself a URL replaces the environment's code
        // base URL.
        if (Environment.JAVAWEBSTART && FindCodeBase.isURL(codeBaseDir)) {
            codeBaseUrl = new URL(codeBaseDir);
        }

        // With a remote code base, the jar is downloaded into installDir on every construction,
        // even when the DLL is already there. Otherwise the jar is expected next to the local code
        // base.
        if (codeBaseUrl != null) {
            jarUrl = new URL(codeBaseUrl, nativeJarName);
            jarFile = new File(installDir, nativeJarName);
            Environment.downloadURL(jarUrl, jarFile);
        }
        else { // local code base
            jarFile = new File(codeBaseDir, nativeJarName);
        }

        // The DLL is extracted only when it is missing, so an existing copy is reused as it is
        // rather than refreshed from the jar.
        if (!nativeLibFile.exists()) {
            InstallFromJar.extractFromJar(jarFile, nativeLibName, installDir);
        }

        if (!nativeLibFile.canRead()) {
            throw new IOException("Cannot find "+nativeLibFile.getAbsolutePath());
        }
    }

    private String getNativeJarName(String codeBaseDir) throws IOException {
        String nativeJarName = "chemaxonregistry-native.jar";
        // For example, Web Start with a non-URL code base directory gives
        // "RMchemaxonregistry-native.jar", and every other case gives the plain name.
        if (Environment.JAVAWEBSTART && !FindCodeBase.isURL(codeBaseDir)) {
            nativeJarName = "RM"+nativeJarName;
        }
        return nativeJarName;
    }

    /**
     * Returns true or false according to whether the
     * dword value is nonzero or 0 at the given path and key name.
     * Only a 32 bit DWORD value can be accepted by this method.
     */

    public boolean getBooleanFromDWord(String path, String keyName) throws IOException {
        boolean ret = false;
        try {
            RegistryKey rk = rootKey.openSubKey(path);
            RegistryValue rv = rk.getValue(keyName);
            if (rv instanceof RegDWordValue) {
                RegDWordValue rdwv = (RegDWordValue) rv;
                // Any nonzero value, for example 2, yields true.
                ret = (rdwv.getData() == 0) ? false : true;
            }
            else {
                // A value of another type is reported as an IOException rather than read as false.
                throw new IOException("The given key has not a dword value with the given name.");
            }
        }
        catch (NoSuchKeyException nsk) {
            // Only the message is carried over, and the registry exception is not attached as the
            // cause.
            throw new IOException(nsk.getMessage());
        }
        catch (RegistryException rx) {
            throw new IOException(rx.getMessage());
        }
        return ret;
    }


    /**
     * Inserts the given value as a 32 bit DWORD value into the Windows Registry
     * at the given path and key name.
     */

    public void setBooleanAsDword(String path, String keyName, boolean value) throws IOException {
        try {
            RegistryKey rk = rootKey.openSubKey(path, 4);
            RegDWordValue rdwv = new RegDWordValue(rk, keyName);
            // true is stored as 1 and false as 0, which getBooleanFromDWord reads back as the same
            // boolean.
            rdwv.setData(value ? 1 : 0);
            rk.setValue(rdwv);
        }
        catch (NoSuchKeyException nsk) {
            throw new IOException(nsk.getMessage());
        }
        catch (RegistryException rx) {
            throw new IOException(rx.getMessage());  
        }
    }


}
