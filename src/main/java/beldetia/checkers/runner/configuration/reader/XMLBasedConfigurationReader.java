package beldetia.checkers.runner.configuration.reader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;

/**
 * Configuration reader implementation that parses an XML formatted configuration.
 */
public class XMLBasedConfigurationReader implements ConfigurationReader {

    public static final String DEFAULT_CONFIGURATION_SCHEMA = "/beldetia/checkers/runner/configuration/reader/resource/checkerconfiguration.xsd";

    /**
     * Contains the configuration xml stream
     */
    private final InputStream inputStream;

    /**
     * Stores the read checker information.
     */
    private final List checkerList = new ArrayList();

    /**
     * The SaxParser callback implementation that is set on the parser.
     */
    private final XMLBasedConfigurationReaderSAXHandler handler;

    /**
     * Creates a reader for the given configuration stream.
     *
     * @param inputStream
     *            InputStream containing the configuration XML
     */
    public XMLBasedConfigurationReader(InputStream inputStream) {
        this.inputStream = inputStream;
        handler = new XMLBasedConfigurationReaderSAXHandler(checkerList);
    }

    /**
     * Reads the xml configuration and creates a list containing the structure checker data in the file.
     * In case configuration data is not found,the checker list will be empty.
     *
     * @return created checker list
     */
    @Override
    public List getCheckerList() {
        // Parsing happens only while the list is empty. A non-empty result is reused, while an
        // empty or failed read is attempted again on the next call.
        if (checkerList.isEmpty()) {
            try {
                SAXParserFactory parserFactory = SAXParserFactory.newInstance();
                parserFactory.setValidating(true);
                // external entities are not resolved
                parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                // loadSchema throws SAXException when the schema cannot be built. That exception
                // is handled below like a parse failure.
                parserFactory.setSchema(loadSchema());

                // load the configuration schema form resources if exists
                final URL schemaUrl = getClass().getResource(DEFAULT_CONFIGURATION_SCHEMA);
                if (schemaUrl != null) {
                    SchemaFactory sf = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
                    Schema schema = sf.newSchema(schemaUrl);
                    // set the schema to be parsed during creation
                    try {
                        // setSchema throws UnsupportedOperationException on parser factories
                        // without schema support. That case is ignored here.
                        parserFactory.setSchema(schema);
                    } catch (UnsupportedOperationException ignored) {
                    }
                }

                SAXParser parser = parserFactory.newSAXParser();
                // feed the parser with input stream and handler registered
                parser.parse(inputStream, handler);

            } catch (SAXException saxParserException) {
                // Entries added before the failure are discarded, so an invalid document returns
                // an empty list rather than a partial one.
                checkerList.clear();
                // config. data could not be parsed cause not valid xml file
                Logger.getLogger("StructureChecker").log(Level.SEVERE, "Structure Checker XML configuration is not valid!", saxParserException);
            } catch (ParserConfigurationException ex) {
                checkerList.clear();
                Logger.getLogger("StructureChecker").log(Level.SEVERE, "Structure Checker XML configuration parser is not set correctly!", ex);
            } catch (IOException e) {
                checkerList.clear();
                Logger.getLogger("StructureChecker").log(Level.SEVERE, "Structure Checker XML configuration could not be read!", e);
            }
        }

        return checkerList;
    }

    /**
     * The current implementation does not provide default configuration values so this map is empty.
     *
     * @return {@link java.util.HashMap#HashMap()}
     */
    @Override
    public Map getErrorTypeDefaultFixerMap() {
        // A new empty map is returned on each call, so callers' changes are not kept.
        return new HashMap();
    }

    /**
     * Checks whether a stream represents XML which is valid according to its schema,
     *
     * @return {@code true} if the stream represents a valid configuration XML,
     *         {@code false} otherwise
     */
    public static boolean isValid(InputStream xml) {
        try {
            // This only validates against the schema and creates no checkers. The schema is
            // rebuilt on every call.
            Validator v = loadSchema().newValidator();
            v.validate(new StreamSource(xml));
            return true;
        } catch (SAXException e) { // not a valid configuration file
            return false;
        } catch (IOException e) { // could not read file
            return false;
        }
    }

    /**
     * Loads the schema for the parser.
     */
    private static Schema loadSchema() throws SAXException {
        return SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema")
                .newSchema(XMLBasedConfigurationReader.class.getResource(DEFAULT_CONFIGURATION_SCHEMA));
    }
}
