package beldetia.marvin.sketch.swing.modules.checker;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.runner.configuration.reader.ConfigurationReader;
import beldetia.checkers.runner.configuration.reader.XMLBasedConfigurationReader;
import beldetia.checkers.runner.configuration.writer.XMLBasedConfigurationWriter;
import beldetia.marvin.common.UserSettings;
import beldetia.util.DotfileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

/**
 * Reads and writes the user's checker configuration.
 */
public class CheckerConfigurationUtils {

    /**
     * @param configUrl a URL, a file, or the name of a file in the dot-folder; null or empty for the default
     * @return the URI of the configuration, null for the default one
     * @throws IOException if the configuration file does not exist
     */
    public static URI toConfigurationURI(String configUrl) throws IOException {
        if (configUrl == null || configUrl.trim().isEmpty()) {
            return null;
        }
        try {
            return new URL(configUrl).toURI();
        } catch (MalformedURLException | URISyntaxException e) {
            File file = new File(configUrl);
            if (!file.isFile()) {
                file = DotfileUtil.getDotFile(configUrl);
            }
            if (!file.isFile()) {
                throw new IOException("Can not read configuration: " + configUrl);
            }
            return file.toURI();
        }
    }

    /**
     * Reads the configuration the settings name, else {@code checkerconfig.xml} of the dot-folder,
     * else the default configuration.
     * @param settings the user's settings
     * @return the checkers of the configuration
     * @throws IOException if the configuration cannot be read
     */
    public static List<StructureChecker> readConfiguration(UserSettings settings) throws IOException {
        URI uri = toConfigurationURI(settings.getCheckerConfigURL());
        File file = DotfileUtil.getDotFile(ConfigurationReader.DEFAULT_USER_CHECKER_FILENAME);
        InputStream in = uri != null ? uri.toURL().openStream() : file.isFile() ? new FileInputStream(file)
                : CheckerConfigurationUtils.class.getResourceAsStream(ConfigurationReader.DEFAULT_CHECKERS_CONFIG_PATH);
        try {
            return new XMLBasedConfigurationReader(in).getCheckerList();
        } finally {
            in.close();
        }
    }

    /**
     * Writes the checkers as an XML configuration.
     * @param out the stream written
     * @param checkers the checkers
     */
    public static void writeConfiguration(OutputStream out, List<StructureChecker> checkers) {
        new XMLBasedConfigurationWriter().writeConfiguration(checkers, out);
    }
}
