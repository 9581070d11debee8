package beldetia.checkers.runner.configuration;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.runner.configuration.reader.XMLBasedConfigurationReader;
import beldetia.checkers.runner.configuration.writer.ActionStringBasedConfigurationWriter;
import beldetia.checkers.runner.configuration.writer.ConfigurationWriter;
import beldetia.structurechecker.StructureCheckerLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.logging.Level;

/**
 * Converter class to transforms configuration to other formats.
 */
public class ConfigurationConverter {

    /**
     * Gets the action string value of the configuration stored in specified file.
     * @param configFile the input configuration file
     * @return the action string representation
     */
    public static String getActionStringValueOf(File configFile) {
        try {
            // The stream goes to the InputStream overload; a missing file is logged and gives null
            // instead of an exception.
            return getActionStringValueOf(new FileInputStream(configFile));
        } catch (FileNotFoundException e) {
            StructureCheckerLogger.getLogger().log(Level.SEVERE, "Input file not found: " + configFile.getAbsolutePath());
        }
        return null;
    }

    /**
     * Gets the action string value of the configuration stored in specified String.
     * <p/>
     * This implementation assume that the string parameter contains the
     * xml representation of the XMLBasedConfigurationReader's supported structured data.
     * @param configString the input string.
     * @return the action string representation
     */
    public static String getActionStringValueOf(String configString) {
        // The XML text is encoded with the platform default charset before it is parsed.
        return getActionStringValueOf(new ByteArrayInputStream(configString.getBytes()));
    }

    /**
     * Reads the checker list from the XML stream and renders it in action string format into
     * memory. The result is decoded with the platform default charset.
     */
    public static String getActionStringValueOf(InputStream configInputStream) {
        List<StructureChecker> checkerList = new XMLBasedConfigurationReader(configInputStream).getCheckerList();
        ConfigurationWriter writer = new ActionStringBasedConfigurationWriter();
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        writer.writeConfiguration(checkerList, out);
        try {
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toString();
    }
}
