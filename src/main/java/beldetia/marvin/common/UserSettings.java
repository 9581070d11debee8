package beldetia.marvin.common;

import beldetia.util.DotfileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The user's settings: properties kept in the file {@code settings.properties} of the dot-folder.
 */
public class UserSettings {

    private static final String FILE_NAME = "settings.properties";

    /** the built-in defaults */
    private static final Properties DEFAULTS = new Properties();

    static {
        DEFAULTS.setProperty("checkerConfigFileName", "checkerconfig.xml");
    }

    private final Properties properties = new Properties(DEFAULTS);

    /**
     * Reads the user's settings file, if there is one.
     */
    public UserSettings() {
        File file = DotfileUtil.getDotFile(FILE_NAME);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                // the settings stay empty
            }
        }
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    /**
     * @return the URL, file or dot-folder file name of the user's checker configuration, null for the default
     */
    public String getCheckerConfigURL() {
        return getProperty("checkerConfigURL");
    }

    public void setCheckerConfigURL(String url) {
        properties.setProperty("checkerConfigURL", url);
    }

    /**
     * @return the name of the checker configuration file in the dot-folder
     */
    public String getCheckerConfigFileName() {
        return getProperty("checkerConfigFileName");
    }

    /**
     * @return the URL or file name of the external checker and fixer configuration, null if none is set
     */
    public String getExternalCheckerConfigURL() {
        return getProperty("externalCheckerConfigURL");
    }
}
