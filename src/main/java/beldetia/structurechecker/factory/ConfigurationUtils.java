package beldetia.structurechecker.factory;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.util.Environment;
import beldetia.util.DotfileUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

class ConfigurationUtils {
    /**
     * Resolves the URI of the external checker configuration. If the given location is empty,
     * the default configuration file of the dotfile directory is used when it is readable.
     * @param url The URL or file name of the resource to create URI.
     * @return The created URI, or null if no location is given and the default file is not readable.
     * @throws IOException If the given resource can not be loaded.
     */
    private static URI getExternalCheckerConfiguration(String url) throws IOException {
        URI resultURI = null;
        if ((url != null) && (!url.isEmpty())) {
            resultURI = createURI(url);
        } else {
            // A null or empty location falls back to this default file. An unreadable or
            // non-regular file gives null, not an error.
            File defaultExternalCheckerConfig = DotfileUtil.getDotFile("externalcheckersfixers.xml");
            if (defaultExternalCheckerConfig.canRead() && defaultExternalCheckerConfig.isFile()) {
                resultURI = defaultExternalCheckerConfig.toURI();
            }
        }
        return resultURI;
    }

    private static URI createURI(String urlString) throws IOException {
        URI resultURI = null;
        try {
            // Tries three sources in order: a URL, a plain file path, then the same name inside
            // the dotfile directory. A well-formed URL is returned without checking that it can be
            // read.
            URL url = new URL(urlString);
            resultURI = url.toURI();
        } catch (MalformedURLException | URISyntaxException ex) {
            File resourceAsFile = new File(urlString);
            if (resourceAsFile.canRead() && resourceAsFile.isFile()) {
                resultURI = resourceAsFile.toURI();
            } else {
                resourceAsFile = DotfileUtil.getDotFile(urlString); // try the resource name in the dotfile directory
                if (resourceAsFile.canRead() && resourceAsFile.isFile()) {
                    resultURI = resourceAsFile.toURI();
                } else {
                    // Thrown only when all three attempts fail.
                    throw new IOException("Can not load file: " + urlString);
                }
            }
        }
        return resultURI;
    }

    static URI getExternalCheckerConfigurationURI(UserSettings userSettings) throws IOException{
            URI uri = null;
            String externalCheckerConfigURL = null;
            // In applet mode only the user settings are used. An empty setting gives null, with no
            // default-file fallback.
            if(Environment.APPLET){
                externalCheckerConfigURL = userSettings.getExternalCheckerConfigURL();
                    if ((externalCheckerConfigURL != null) && (!externalCheckerConfigURL.isEmpty())) {
                        uri = getExternalCheckerConfiguration(externalCheckerConfigURL);
                    }
            }else{
                try {
                    // Outside applets the system property takes precedence over the user settings.
                    // A SecurityException is logged and the property is treated as unset.
                    externalCheckerConfigURL = System.getProperty("beldetia.structurechecker.factory.ExternalCheckerFixerConfiguration");
                } catch (SecurityException ex) {
                    Logger.getLogger(ConfigurationUtils.class.getName()).log(Level.WARNING, "ConfigurationUtils: Failed to access System.Properties", ex);
                }
                // An empty property is not null, so it skips the user settings and falls through
                // to the default file.
                if(externalCheckerConfigURL == null){
                    externalCheckerConfigURL = userSettings.getExternalCheckerConfigURL();
                }
                uri = getExternalCheckerConfiguration(externalCheckerConfigURL);
            }
    return uri;
    }



    static URI getBundleURI(String urlString) throws IOException {
        if ((urlString != null) && (!urlString.isEmpty())) {
            try {
                return createURI(urlString);
            } catch (IOException ex) {
                // The message names the bundle, and the original exception is not attached as the
                // cause.
                throw new IOException("Can not load bundle: " + urlString);
            }
        }
        // A null or empty location gives null, with no default lookup.
        return null;
    }

}
