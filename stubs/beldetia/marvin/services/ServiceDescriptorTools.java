/*
 * Stand-in for the services module of the host program, which is not part of this project: it opens
 * the services configuration the settings name.
 */
package beldetia.marvin.services;

import beldetia.marvin.common.UserSettings;
import beldetia.util.DotfileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ServiceDescriptorTools {

    /**
     * @param settings the user's settings
     * @return the services configuration file the settings name, else services.xml of the dot-folder;
     * null if it cannot be opened
     */
    public static InputStream getServiceDescriptorConfigurationAsStream(UserSettings settings) {
        String url = settings.getServicesConfigURL();
        File file = url == null || url.isEmpty() ? DotfileUtil.getDotFile("services.xml") : new File(url);
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            return null;
        }
    }
}
